/*
 * Adds checkboxes to the contact tree so whole departments can be picked, and reports which person
 * contacts join or leave the selection. Ticking a department checks its entire subtree, loading
 * departments that have not been opened along the way. The person Contacts are collected in
 * tempSelects and handed to OnSelectChange, then updateParent pushes the new state up through the
 * ancestors. Tapping a person row opens its detail screen instead.
 */
package com.zallevan.officehelper.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.activity.contact.ContactDetialActivity;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.contact.Node;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;

import java.util.ArrayList;
import java.util.List;

public class TreeSelectAdapter extends TreeAdapter {

	/**
	 * Both methods receive only the person Contacts under one toggled department (remove also
	 * those an expand unchecks), never department entries.
	 */
	public interface OnSelectChange {
		void remove(List<Contacts> removeList);
		void select(List<Contacts> selects);
	}

	/**
	 * Reused buffer, cleared at the start of each department toggle or expand. A listener that
	 * keeps the list must copy it.
	 */
	private List<Contacts> tempSelects = new ArrayList<Contacts>();
	private OnSelectChange mOnSelectChange;
	private Context mContext;

	public TreeSelectAdapter(Context context, OnSelectChange onSelectChange) {
		super(context);
		mContext = context;
		mOnSelectChange = onSelectChange;
	}

	/**
	 * Unchecks every person in the loaded tree and, through updateParent, every department above
	 * one. The walk follows Node.getChildren only, so nothing is fetched and the listener is not
	 * told.
	 */
	public void updateSelectStatus() {
		updateNodesCheckStatus(getRootNode());
	}

	private void updateNodesCheckStatus(Node node) {
		if (node == null) {
			return;
		}
		if (ContactDataUpdate.CONTACTS_TYPE_PERSONAL.equals(node.getType())) {
			node.setChecked(false);
			updateParent(node, false);
		}
		List<Node> children = node.getChildren();
		if (children != null) {
			for (Node child : children) {
				updateNodesCheckStatus(child);
			}
		}
	}

	/**
	 * Adds the row checkbox; both select layouts of this adapter fill it.
	 */
	public class SelectViewHolder extends ViewHolder {
		public CheckBox checkBox;
	}

	/**
	 * Same reuse and re-inflate rule as TreeAdapter.getPersonView, but with the select row layout.
	 * n.getImage() is used as the photo URL as it stands, and the checkbox shows n.isChecked.
	 */
	@Override
	protected View getPersonView(final Node n, int position, View convertView) {
		View view = convertView;
		SelectViewHolder viewHolder;
		if (view == null) {
			view = lif.inflate(
					R.layout.contact_list_personal_select_row, null);
			viewHolder = new SelectViewHolder();
			viewHolder.ivIcon = (ImageView) view
					.findViewById(R.id.contact_list_personal_photo_iv);
			viewHolder.tvName = (TextView) view
					.findViewById(R.id.contact_list_personal_name_tv);
			viewHolder.tvJobe = (TextView) view
					.findViewById(R.id.contact_list_personal_job_tv);
			viewHolder.tvPhone = (TextView) view
					.findViewById(R.id.contact_list_personal_ipphone_tv);
			viewHolder.checkBox = (CheckBox) view
					.findViewById(R.id.contact_list_personal_cb);
			view.setTag(viewHolder);
		} else {
			viewHolder = (SelectViewHolder) view.getTag();
			viewHolder.ivIcon = (ImageView) view
					.findViewById(R.id.contact_list_personal_photo_iv);
			/**
			 * 重用的itemview可能是另一种布局，找不到图标时重新创建。
			 */
			if (viewHolder.ivIcon == null) {
				view = lif.inflate(
						R.layout.contact_list_personal_select_row, null);
				viewHolder = new SelectViewHolder();
				viewHolder.ivIcon = (ImageView) view
						.findViewById(R.id.contact_list_personal_photo_iv);
				viewHolder.tvName = (TextView) view
						.findViewById(R.id.contact_list_personal_name_tv);
				viewHolder.tvJobe = (TextView) view
						.findViewById(R.id.contact_list_personal_job_tv);
				viewHolder.tvPhone = (TextView) view
						.findViewById(R.id.contact_list_personal_ipphone_tv);
				viewHolder.checkBox = (CheckBox) view
						.findViewById(R.id.contact_list_personal_cb);
				view.setTag(viewHolder);
			}
		}
		final ImageView photoImageView = viewHolder.ivIcon;
		final View contentView = view;
		String strImgurl = n.getImage();
		// The URL doubles as the ImageView's tag. The callback searches this row for it, so if the
		// row was rebound to another URL in the meantime the lookup finds nothing and the late
		// photo is dropped.
		photoImageView.setTag(strImgurl);
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
		Bitmap photo = asyncImageLoader.loadDrawable(strImgurl,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Bitmap imageDrawable,
							String imageUrl) {
						View imageViewByTag = contentView
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							ImageView imageView = (ImageView) imageViewByTag;
							imageView.setImageBitmap(ImageTool.getRoundedBitmap(imageDrawable));
						}
					}
				});
		if (photo == null) {
			photoImageView.setImageResource(R.drawable.nophoto);
		} else {
			photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(photo));
		}

		viewHolder.tvName.setText(n.getName());
		viewHolder.tvJobe.setText(n.getJob());
		viewHolder.tvPhone.setText(n.getPhone());
		viewHolder.checkBox.setChecked(n.isChecked());

		// Tapping the row opens the contact detail screen, passing the node's Contacts under the
		// key user.contacts, and does not change the selection.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDetail(n);
			}
		});

		int paddingLevel = mContext.getResources().getDimensionPixelSize(
				R.dimen.activity_horizontal_margin);
		view.setPadding(n.getLevel() * paddingLevel, 0, 0, 0);

		return view;

	}

	private void startDetail(Node n) {
		Intent intent = new Intent(mContext, ContactDetialActivity.class);
		intent.putExtra("user.contacts", n.getContacts());
		mContext.startActivity(intent);
	}

	/**
	 * Same reuse rule as the person row but with the department select layout; the indicator,
	 * count and indent match TreeAdapter.getDeptView.
	 */
	@Override
	protected View getDeptView(final Node n, final int position, View convertView) {
		View view = convertView;
		SelectViewHolder viewHolder;
		if (view == null) {
			view = lif.inflate(R.layout.contact_list_dept_select_row,
					null);
			viewHolder = new SelectViewHolder();
			// 展开收起按钮
			viewHolder.ivIcon = (ImageView) view
					.findViewById(R.id.contact_list_dept_indicator_iv);
			// 机构名称
			viewHolder.tvName = (TextView) view
					.findViewById(R.id.contact_list_dept_name_tv);
			// 人数
			viewHolder.tvJobe = (TextView) view
					.findViewById(R.id.contact_list_dept_count_tv);

			viewHolder.checkBox = (CheckBox) view
					.findViewById(R.id.contact_list_dept_cb);

			view.setTag(viewHolder);
		} else {
			viewHolder = (SelectViewHolder) view.getTag();
			viewHolder.ivIcon = (ImageView) view
					.findViewById(R.id.contact_list_dept_indicator_iv);
			/**
			 * 重用的itemview可能是另一种布局，找不到图标时重新创建。
			 */
			if (viewHolder.ivIcon == null) {
				view = lif.inflate(
						R.layout.contact_list_dept_select_row, null);
				viewHolder = new SelectViewHolder();
				// 展开收起按钮
				viewHolder.ivIcon = (ImageView) view
						.findViewById(R.id.contact_list_dept_indicator_iv);
				// 部门名称
				viewHolder.tvName = (TextView) view
						.findViewById(R.id.contact_list_dept_name_tv);
				// 人数
				viewHolder.tvJobe = (TextView) view
						.findViewById(R.id.contact_list_dept_count_tv);
				// checkbox
				viewHolder.checkBox = (CheckBox) view
						.findViewById(R.id.contact_list_dept_cb);

				view.setTag(viewHolder);
			}
		}

		if (n.isExpanded()) {
			viewHolder.ivIcon.setImageResource(R.drawable.contact_indicater_expanded);
		} else {
			viewHolder.ivIcon.setImageResource(R.drawable.contact_indicater_collapsed);
		}

		viewHolder.tvName.setText(n.getName());
		viewHolder.tvJobe.setText("(" + n.getChildCount() + ")");
		viewHolder.checkBox.setChecked(n.isChecked());

		// The CheckBox has already flipped when onClick runs, so isChecked gives the new state.
		// The subtree is set and reported first, then the ancestors, and finally every row redraws
		// so its box matches its node.
		viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				boolean isSelct = cb.isChecked();
				setCheckDept(n, isSelct);
				updateParent(n, isSelct);
				TreeSelectAdapter.this.notifyDataSetChanged();
			}
		});

		// Tapping elsewhere on the row toggles expansion; position is the alls index, hence the -
		// 1.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExpandOrCollapse(position - 1);
			}
		});
		int paddingLevel = mContext.getResources().getDimensionPixelSize(
				R.dimen.activity_horizontal_margin);
		view.setPadding(
				n.getLevel() * paddingLevel,
				0, 0, 0);
		return view;
	}

	/**
	 * 设置部门的选择状态
	 */
	protected void setCheckDept(Node n, boolean selectStatus) {
		tempSelects.clear();

		checkAllChild(n, selectStatus);

		if (mOnSelectChange != null) {
			if (selectStatus) {
				mOnSelectChange.select(tempSelects);
			} else {
				mOnSelectChange.remove(tempSelects);
			}
		}

	}

	/**
	 * 设置子节点状态并记录需要增加或者删除的人员信息
	 */
	protected void checkAllChild(Node n, boolean selectStatus) {
		n.setChecked(selectStatus);
		if (ContactDataUpdate.CONTACTS_TYPE_PERSONAL.equals(n.getType())) {
			tempSelects.add(n.getContacts());
		} else {
			loadChildren(n);
			for (Node childNode : n.getChildren()) {
				checkAllChild(childNode, selectStatus);
			}
		}

	}

	/**
	 * Before expanding, each direct person child is unchecked and updateParent clears n and all
	 * its ancestors. The persons that were checked are reported to OnSelectChange.remove.
	 * super.expand then calls loadChildren again, which does nothing once children exist.
	 */
	@Override
	protected boolean expand(Node n, boolean show) {
		if (show) {
			loadChildren(n);//确保所有person的check状态正确
			tempSelects.clear();
			for (Node node : n.getChildren()) {
				if (ContactDataUpdate.CONTACTS_TYPE_PERSONAL.equals(node.getType())) {
					if (node.isChecked()) {
						tempSelects.add(node.getContacts());
					}
					node.setChecked(false);
					updateParent(node, false);
				}
			}
			// The listener hears nothing when no direct person child was checked.
			if (mOnSelectChange != null && tempSelects.size() > 0) {
				mOnSelectChange.remove(tempSelects);
			}
		}
		return super.expand(n, show);
	}

	/**
	 * 更新父节点的选择状态
	 */
	protected void updateParent(Node n, boolean selectStatus) {
		Node parent = n.getParent();
		if ((parent == null)
				|| (selectStatus == true && !isAllChildSelect(parent))) {
			return;
		} else {
			if (parent != null) {
				parent.setChecked(selectStatus);
				updateParent(parent, selectStatus);
			}
		}
	}

	/**
	 * A person returns its own state. A department returns whether every direct child is checked,
	 * so a department with an empty child list counts as fully selected.
	 */
	private boolean isAllChildSelect(Node n) {
		if (ContactDataUpdate.CONTACTS_TYPE_PERSONAL.equals(n.getType())) {
			return n.isChecked();
		} else {
			List<Node> children = n.getChildren();
			for (Node node : children) {
				if (!node.isChecked()) {
					return false;
				}
			}

			return true;
		}
	}

}
