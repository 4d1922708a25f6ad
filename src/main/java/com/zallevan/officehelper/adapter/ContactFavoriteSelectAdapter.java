/*
 * Variant of the favorite-contact list whose rows show photo, name and department name, and open
 * the contact's detail screen when tapped. It overrides getView completely, so the parent's row
 * binding never runs; it keeps the parent's list and count and its own ViewHolder in the view tag.
 * Photo URLs are the server URL from PrefName joined to the contact's photo path, and the photo
 * keeps the parent's online styling, while the status icon and phone text are always hidden.
 */
package com.zallevan.officehelper.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.activity.contact.ContactDetialActivity;
import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;

import java.util.List;

public class ContactFavoriteSelectAdapter extends ContactFavoriteAdapter {
    /**
     * Hides the parent's protected mContext; the constructor sets both to the same context object.
     */
    private Context mContext;

    /**
     * 创建一个对象。
     *
     * @param context      Activity context
     * @param contactsList 联系人列表
     */
    public ContactFavoriteSelectAdapter(Context context, List<Contacts> contactsList,
                                        OnSelectChange onSelectChange, String selectAction) {
        super(context, contactsList);
        mContext = context;
    }

    /**
     * Callback pair for a contact being selected or removed from a selection.
     */
    public interface OnSelectChange {
        public void select(Contacts contact);

        public void remove(Contacts contact);
    }

    /**
     * Binds one row; as in the parent, the context must be an Activity for the focus-clearing
     * cast.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View currtntFocus = ((Activity) mContext).getCurrentFocus();
        if (null != currtntFocus) {
            currtntFocus.clearFocus();
        }
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // Passing parent with attachToRoot false keeps the XML root's layout attributes while
            // leaving attachment to the list.
            convertView = inflater.inflate(R.layout.contact_favorite_list_personal_select_row, parent,
                    false);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.contact_list_personal_photo_iv);
            holder.tvName = (TextView) convertView.findViewById(R.id.contact_list_personal_name_tv);
            holder.tvJobe = (TextView) convertView.findViewById(R.id.contact_list_personal_job_tv);
            holder.tvPhone = (TextView) convertView.findViewById(R.id.contact_list_personal_ipphone_tv);
            holder.onlineiv = (ImageView) convertView.findViewById(R.id.contact_list_personal_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Contacts contact = mContactsList.get(position);
        final ImageView photoImageView = holder.ivIcon;
        // Plain string concatenation: a server URL S and photo path p give S+p, and a null photo
        // path is appended as the text "null".
        String path = PrefName.getServerUrl() + contact.getPhotoUrl();
        // The tag marks which URL this row wants, so a late photo skips a row rebound meanwhile.
        photoImageView.setTag(path);

        AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
        Bitmap photo = asyncImageLoader.loadDrawable(path, new AsyncImageLoader.ImageCallback() {
            public void imageLoaded(Bitmap bmp, String url) {
                if (!url.equals(photoImageView.getTag())) {
                    return;
                }
                if (contact.getIsOnline() == 1) {
                    photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(bmp));
                    photoImageView.setAlpha(1.0f);
                } else {
                    photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(ImageTool.toGrayscale(bmp)));
                    photoImageView.setAlpha(0.5f);
                }
            }
        });
        // With no bitmap yet, the placeholder shows; a later callback replaces it only while the
        // tag still equals path.
        if (null == photo) {
            photoImageView.setImageResource(R.drawable.nophoto);
        } else {
            if (contact.getIsOnline() == 1) {
                photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(photo));
                photoImageView.setAlpha(1.0f);
            } else {
                photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(ImageTool.toGrayscale(photo)));
                photoImageView.setAlpha(0.5f);
            }
        }

        // Reset on every bind: phone hidden, department line shown, status icon hidden even for
        // online contacts, whose state shows only in the photo styling.
        holder.tvPhone.setVisibility(View.GONE);
        holder.tvJobe.setVisibility(View.VISIBLE);
        holder.onlineiv.setVisibility(View.GONE);

        holder.tvName.setText(contact.getName());
        if (contact.isMsgFav()) {
            holder.tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            Drawable ico = mContext.getResources().getDrawable(R.drawable.ico_star);
            holder.tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, ico, null);
        }
        // The contact's dept value is used as a user id into ContactsCache, and the returned
        // entry's name becomes the department label; no match gives empty text.
        Contacts dept = ContactsCache.getInstance().getContactsByUserId(contact.getDept());
        holder.tvJobe.setText(dept == null ? "" : dept.getName());
        holder.tvPhone.setText(contact.getIpPhone());

        // A fresh listener on every bind replaces the one from the row's previous use and captures
        // the current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startDetail(position);
            }
        });
        return convertView;
    }

    /**
     * Opens the detail screen with the contact's id under "userId"; the list is read at tap time,
     * so the id is that of whichever contact sits at position then.
     */
    private void startDetail(int position) {
        Intent intent = new Intent(mContext, ContactDetialActivity.class);
        intent.putExtra("userId", mContactsList.get(position).getId());
        mContext.startActivity(intent);
    }

    /**
     * Same holder shape as the parent's, declared again because the parent's holder is private.
     */
    private class ViewHolder {
        TextView tvJobe;
        ImageView ivIcon;
        TextView tvName;
        TextView tvPhone;
        ImageView onlineiv;
    }
}
