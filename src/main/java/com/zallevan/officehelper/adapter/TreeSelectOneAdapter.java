/*
 * Shows the contact tree like TreeAdapter but turns a tap on a person row into an OnChildClick
 * call carrying that person's node id. Department rows come from the inherited getDeptView, so
 * they still expand and collapse on tap.
 */
package com.zallevan.officehelper.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.contact.Node;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;

import java.util.ArrayList;
import java.util.List;

public class TreeSelectOneAdapter extends TreeAdapter {

	/**
	 * Receives the id of the tapped person node.
	 */
	public interface OnChildClick {
		void onChildClick(String id);
	}

	public static final int EXPAND_LEVEL = 1;

	// 缓存所有节点数据
	protected List<Node> allsCache = new ArrayList<Node>();
	// 正显示的节点数据
	protected List<Node> alls = new ArrayList<Node>();

	private OnChildClick mOnChildClick;

	public TreeSelectOneAdapter(Context context) {
		super(context);
	}

	/**
	 * May be set or replaced at any time; while it is null, tapping a person does nothing.
	 */
	public void setOnChildClick(OnChildClick onChildClick) {
		mOnChildClick = onChildClick;
	}

	/**
	 * Uses the plain person row with the same reuse and re-inflate rule as
	 * TreeAdapter.getPersonView. Unlike that method, every photo URL here, the signed-in user's
	 * included, is the server URL plus the image path.
	 */
	@Override
	protected View getPersonView(final Node n, int position, View convertView) {
		View view = convertView;
		ViewHolder viewHolder;
		if (view == null) {
			view = lif.inflate(
					R.layout.contact_list_personal_row, null);
			viewHolder = new ViewHolder();
			viewHolder.ivIcon = (ImageView) view
					.findViewById(R.id.contact_list_personal_photo_iv);
			viewHolder.tvName = (TextView) view
					.findViewById(R.id.contact_list_personal_name_tv);
			viewHolder.tvJobe = (TextView) view
					.findViewById(R.id.contact_list_personal_job_tv);
			viewHolder.tvPhone = (TextView) view
					.findViewById(R.id.contact_list_personal_ipphone_tv);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
			viewHolder.ivIcon = (ImageView) view
					.findViewById(R.id.contact_list_personal_photo_iv);
			/**
			 * 重用的itemview可能是另一种布局，找不到图标时重新创建。
			 */
			if (viewHolder.ivIcon == null) {
				view = lif.inflate(
						R.layout.contact_list_personal_row, null);
				viewHolder = new ViewHolder();
				viewHolder.ivIcon = (ImageView) view
						.findViewById(R.id.contact_list_personal_photo_iv);
				viewHolder.tvName = (TextView) view
						.findViewById(R.id.contact_list_personal_name_tv);
				viewHolder.tvJobe = (TextView) view
						.findViewById(R.id.contact_list_personal_job_tv);
				viewHolder.tvPhone = (TextView) view
						.findViewById(R.id.contact_list_personal_ipphone_tv);
				view.setTag(viewHolder);
			}
		}
		final ImageView photoImageView = viewHolder.ivIcon;
		String strImgurl = PrefName.getServerUrl()
				+ n.getImage();
		// The tag marks which URL this row wants, so a late photo skips a row rebound meanwhile.
		photoImageView.setTag(strImgurl);
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
		Bitmap photo = asyncImageLoader.loadDrawable(strImgurl,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Bitmap imageDrawable,
							String imageUrl) {
						if (imageUrl.equals(photoImageView.getTag())) {
							photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(imageDrawable));
						}
					}
				});
		// A null return shows the nophoto placeholder until the callback sets the loaded photo.
		if (photo == null) {
			photoImageView.setImageResource(R.drawable.nophoto);
		} else {

			photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(photo));
		}
		viewHolder.tvName.setText(n.getName());
		viewHolder.tvJobe.setText(n.getJob());
		viewHolder.tvPhone.setText(n.getPhone());

		// The listener field is read at tap time, not at bind time, so one set after rows are
		// drawn still takes effect.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnChildClick != null) {
					mOnChildClick.onChildClick(n.getId());
				}
			}
		});
		return view;

	}

}
