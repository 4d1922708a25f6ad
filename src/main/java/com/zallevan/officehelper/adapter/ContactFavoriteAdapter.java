/*
 * Binds a list of Contacts to favorite-contact rows, one row per list entry, each showing photo,
 * name, job and home phone. getView reuses recycled row views through a ViewHolder kept in the
 * view's tag, then resets every widget for the current contact so nothing carries over from the
 * row's previous use. Photos come from AsyncImageLoader: a bitmap returned at once is drawn
 * immediately, otherwise a placeholder stays until the loader's callback delivers one. A contact
 * counts as online only when getIsOnline() is 1, which gives a full-color photo and a visible
 * status icon; any other value gives a grayscale, half-transparent photo and hides the icon.
 */
package com.zallevan.officehelper.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;

import java.util.List;

public class ContactFavoriteAdapter extends BaseAdapter {

    protected ContactDataUpdate contactDataUpdate;
    protected Context mContext;
    /**
     * Held by reference, not copied; a null list gives zero rows through getCount.
     */
    protected List<Contacts> mContactsList;

    protected boolean isLine;


    /**
     * 创建一个对象。
     *
     * @param context      Activity context
     * @param contactsList 联系人列表
     */
    public ContactFavoriteAdapter(Context context, List<Contacts> contactsList) {
        super();
        mContext = context;
        mContactsList = contactsList;
        contactDataUpdate = ContactDataUpdate.getInstance();
    }

    public int getCount() {
        // A null list counts as empty, so the list view draws no rows instead of failing.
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
     * Builds or refreshes one row; the context must be an Activity, since it is cast to one so any
     * focused view in it loses focus on each bind.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View currtntFocus = ((Activity) mContext).getCurrentFocus();
        if (null != currtntFocus) {
            currtntFocus.clearFocus();
        }
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the XML root's layout attributes are ignored and the
            // list supplies default layout params.
            convertView = inflater.inflate(R.layout.contact_favorite_list_personal_row, null);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.contact_list_personal_photo_iv);
            holder.tvName = (TextView) convertView.findViewById(R.id.contact_list_personal_name_tv);
            holder.tvJobe = (TextView) convertView.findViewById(R.id.contact_list_personal_job_tv);
            holder.tvPhone = (TextView) convertView.findViewById(R.id.contact_list_personal_ipphone_tv);
            holder.onlineiv = (ImageView) convertView.findViewById(R.id.contact_list_personal_iv);
            // The holder rides on the view's tag so a recycled row skips the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Contacts contact = mContactsList.get(position);
        final ImageView photoImageView = holder.ivIcon;
        String photoUrl = contact.getPhotoUrl();
        // The tag marks which URL this row wants, so a late photo skips a row rebound meanwhile.
        photoImageView.setTag(photoUrl);

        // A non-null return is treated as ready to draw; null is treated as pending, and the row
        // shows the nophoto placeholder until imageLoaded supplies a bitmap.
        AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
        Bitmap photo = asyncImageLoader.loadDrawable(photoUrl,
                new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(Bitmap bmp, String url) {
                        if (!url.equals(photoImageView.getTag())) {
                            return;
                        }
                        // Uses the same styling as the immediate path below, so a late photo looks
                        // the same as one that was ready at once.
                        if (contact.getIsOnline() == 1) {
                            photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(bmp));
                            photoImageView.setAlpha(1.0f);
                        } else {
                            photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(ImageTool
                                    .toGrayscale(bmp)));
                            photoImageView.setAlpha(0.5f);
                        }
                    }
                });
        if (null == photo) {
            photoImageView.setImageResource(R.drawable.nophoto);
        } else {
            // Both branches set alpha as well as the bitmap because a recycled row may still carry
            // 0.5; a row shown for an offline contact and then reused for an online one goes back
            // to 1.0.
            if (contact.getIsOnline() == 1) {
                photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(photo));
                photoImageView.setAlpha(1.0f);
            } else {
                photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(ImageTool.toGrayscale(photo)));
                photoImageView.setAlpha(0.5f);
            }
        }
        // Only the value 1 shows the icon; 0 or any other value hides it and collapses its space
        // with GONE.
        if (contact.getIsOnline() == 1) {
            holder.onlineiv.setVisibility(View.VISIBLE);
        } else {
            holder.onlineiv.setVisibility(View.GONE);
        }
        holder.tvName.setText(contact.getName());
        // The star goes at the right end of the name when isMsgFav() is false and is cleared when
        // it is true; clearing matters because a recycled row may still hold a star.
        if (contact.isMsgFav()) {
            holder.tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            Drawable ico = mContext.getResources().getDrawable(R.drawable.ico_star);
            holder.tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, ico, null);
        }
        String job = contact.getJob();
        // A null job shows as empty text.
        holder.tvJobe.setText(job == null ? "" : job);
        holder.tvPhone.setText(contact.getHomePhone());

        return convertView;
    }

    /**
     * Caches the row's child views so getView looks them up only once per inflated row.
     */
    private class ViewHolder {
        TextView tvJobe;
        ImageView ivIcon;
        TextView tvName;
        TextView tvPhone;
        ImageView onlineiv;
    }
}
