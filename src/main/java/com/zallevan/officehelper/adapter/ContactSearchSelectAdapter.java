/*
 * Search results with a checkbox on each row that marks contacts as selected and reports each
 * change to an OnSelectChange listener. It extends ContactSearchAdapter for the list, context and
 * count but replaces getView; selection state lives on each Contacts object and is redrawn from it
 * on every bind. Taps on the photo or name open the detail screen by user id through startDetail,
 * while a tap elsewhere on the row passes the whole contact. Unlike the parent, the photo URL is
 * the contact's photo path with no server prefix.
 */
package com.zallevan.officehelper.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.activity.contact.ContactDetialActivity;
import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;

import java.util.List;

public class ContactSearchSelectAdapter extends ContactSearchAdapter {

    /**
     * Receives select and remove calls on checkbox taps; it must be non-null by the first tap,
     * since it is called without a check.
     */
    private OnSelectChange mOnSelectChange;
    private boolean isSelectCaas = false;


    /**
     * Called after the contact's own selected flag has been updated.
     */
    public interface OnSelectChange {
        public void select(Contacts contact);

        public void remove(Contacts contact);
    }

    public ContactSearchSelectAdapter(Context context, List<Contacts> contactsList,
                                      OnSelectChange onSelectChange, String selectAction) {
        super(context, contactsList);
        mOnSelectChange = onSelectChange;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.contact_list_personal_select_row, parent, false);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.contact_list_personal_photo_iv);
            holder.tvName = (TextView) convertView.findViewById(R.id.contact_list_personal_name_tv);
            holder.tvJobe = (TextView) convertView.findViewById(R.id.contact_list_personal_job_tv);
            holder.tvPhone = (TextView) convertView.findViewById(R.id.contact_list_personal_ipphone_tv);
            holder.cbSelect = (CheckBox) convertView.findViewById(R.id.contact_list_personal_cb);
            holder.onlineiv = (ImageView) convertView.findViewById(R.id.contact_list_personal_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Contacts contact = mContactsList.get(position);
        final ImageView photoImageView = holder.ivIcon;
        // Used raw as both tag and load key, with no server prefix.
        String photoUrl = contact.getPhotoUrl();
        // The tag marks which URL this row wants, so a late photo skips a row rebound meanwhile.
        photoImageView.setTag(photoUrl);

        AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
        Bitmap photo = asyncImageLoader.loadDrawable(photoUrl, new AsyncImageLoader.ImageCallback() {
            public void imageLoaded(Bitmap bmp, String url) {
                // A late photo is only rounded; online state does not change its look here.
                if (url.equals(photoImageView.getTag())) {
                    photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(bmp));
                }
            }
        });
        // With no bitmap yet, the placeholder shows until a matching callback arrives.
        if (null == photo) {
            photoImageView.setImageResource(R.drawable.nophoto);
        } else {
            photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(photo));
        }
        holder.tvPhone.setVisibility(View.GONE);
        holder.tvJobe.setVisibility(View.VISIBLE);

        holder.onlineiv.setVisibility(View.GONE);

        holder.tvName.setText(contact.getName());
        Contacts dept = ContactsCache.getInstance().getContactsByUserId(contact.getDept());
        holder.tvJobe.setText(dept == null ? "" : dept.getName());
        holder.tvPhone.setText(contact.getIpPhone());
        // Set from the contact on each bind, so a recycled row shows the current contact's state
        // rather than the previous one's check mark.
        holder.cbSelect.setChecked(contact.isSelect());
        // A tap on the checkbox stores the new state in the contact and reports it.
        holder.cbSelect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The checkbox has already toggled when onClick runs, so isChecked() is the new
                // state: an unchecked box that is tapped gives true, the contact is marked
                // selected and select() is called.
                contact.setSelect(((CheckBox) v).isChecked());
                if (contact.isSelect()) {
                    mOnSelectChange.select(contact);
                } else {
                    mOnSelectChange.remove(contact);
                }
            }
        });

        // A clickable child takes its own taps, so the photo and name open the detail by id while
        // the rest of the row uses the listener below.
        holder.ivIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startDetail(position);
            }
        });

        holder.tvName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startDetail(position);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ContactDetialActivity.class);
                // Passes the contact object itself under "user.contacts", not its id.
                intent.putExtra("user.contacts", contact);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Reads the list at tap time, so it uses whichever contact sits at position then.
     */
    private void startDetail(int position) {
        Intent intent = new Intent(mContext, ContactDetialActivity.class);
        intent.putExtra("userId", mContactsList.get(position).getId());
        mContext.startActivity(intent);
    }

    /**
     * The parent's holder shape plus the checkbox, declared again because the parent's holder is
     * private.
     */
    private class ViewHolder {
        TextView tvJobe;
        ImageView ivIcon;
        TextView tvName;
        TextView tvPhone;
        ImageView onlineiv;
        CheckBox cbSelect;
    }
}
