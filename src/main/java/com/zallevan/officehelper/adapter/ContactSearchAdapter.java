/*
 * Binds a list of Contacts to search-result rows, each showing photo, name and department name.
 * ContactSearchSelectAdapter extends it and uses its protected list, context and count. Rows reuse
 * a ViewHolder kept in the view's tag, and photos load through AsyncImageLoader; a late result is
 * matched to its row by comparing the URL with the photo view's tag. Unlike the favorite adapters,
 * no online styling is applied, and this class never casts the context to Activity.
 */
package com.zallevan.officehelper.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;

import java.util.List;

public class ContactSearchAdapter extends BaseAdapter {

    protected Context mContext;
    /**
     * Held by reference; a null list gives zero rows through getCount.
     */
    protected List<Contacts> mContactsList;
    protected ContactDataUpdate contactDataUpdate;
    protected boolean isLine;

    public ContactSearchAdapter(Context context, List<Contacts> contactsList) {
        super();
        mContext = context;
        mContactsList = contactsList;
        contactDataUpdate = ContactDataUpdate.getInstance();
    }

    public int getCount() {
        // A null list counts as empty rather than failing.
        return mContactsList == null ? 0 : mContactsList.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public boolean isLine() {
        return isLine;
    }

    public void setLine(boolean isLine) {
        this.isLine = isLine;
    }

    /**
     * Every widget is reset here because convertView may come from a row that showed another
     * contact.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.contact_list_personal_row, parent, false);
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
        // Captured so the loader callback searches the row it was started from.
        final View conView = convertView;

        String photoUrl = PrefName.getServerUrl() + contact.getPhotoUrl();
        // The URL as tag lets the callback find this ImageView again by value.
        holder.ivIcon.setTag(photoUrl);

        AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
        Bitmap photo = asyncImageLoader.loadDrawable(photoUrl, new AsyncImageLoader.ImageCallback() {
            public void imageLoaded(Bitmap bmp, String url) {
                // findViewWithTag searches the captured row and compares tags with equals; if the
                // row has since been rebound to another URL nothing matches, and the late bitmap
                // is dropped.
                View photoView = conView.findViewWithTag(url);
                if (null != photoView) {
                    ImageView iv = (ImageView) photoView;
                    iv.setImageBitmap(ImageTool.getRoundedBitmap(bmp));
                }
            }
        });
        if (null == photo) {
            photoImageView.setImageResource(R.drawable.nophoto);
        } else {
            // Rounded but never grayscaled; this adapter has no offline styling.
            photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(photo));
        }
        // Status icon and phone are hidden on every bind, and the line under the name shows the
        // department.
        holder.onlineiv.setVisibility(View.GONE);
        holder.tvPhone.setVisibility(View.GONE);
        holder.tvJobe.setVisibility(View.VISIBLE);
        holder.tvName.setText(contact.getName());
        // The dept value is used as a user id into ContactsCache; the returned entry's name is the
        // label, and a missing entry gives empty text.
        Contacts dept = ContactsCache.getInstance().getContactsByUserId(contact.getDept());
        holder.tvJobe.setText(dept == null ? "" : dept.getName());
        holder.tvPhone.setText(contact.getIpPhone());

        return convertView;
    }

    /**
     * Caches the row's child views so each inflated row is searched only once.
     */
    private class ViewHolder {
        TextView tvJobe;
        ImageView ivIcon;
        TextView tvName;
        TextView tvPhone;
        ImageView onlineiv;
    }
}
