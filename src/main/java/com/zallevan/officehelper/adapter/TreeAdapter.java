/*
 * Flattens a contact tree of Node objects into rows for a list view. Department rows expand and
 * collapse, and person rows show a photo, name, job and phone. setNodes walks the tree depth first
 * into allsCache, which holds every loaded node in display order, and into alls, the subset now
 * visible; setExpandLevel and ExpandOrCollapse rebuild alls from allsCache. A department's
 * children are fetched from ContactDataUpdate the first time it is expanded and spliced into
 * allsCache right after it. The root sits at index 0 of alls and is never drawn, so list position
 * p maps to alls index p + 1.
 */
package com.zallevan.officehelper.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.contact.Node;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;

import java.util.ArrayList;
import java.util.List;

public class TreeAdapter extends BaseAdapter {

	/**
	 * Default depth used by setNodes: nodes with a smaller level start expanded, and nodes at
	 * exactly this level start collapsed.
	 */
	public static final int EXPAND_LEVEL = 1;

	// 缓存所有节点数据
	protected List<Node> allsCache = new ArrayList<Node>();
	// 正显示的节点数据
	protected List<Node> alls = new ArrayList<Node>();

	// 此adapter的上下文引用
	private Context con;
	// 此adapter的节点数据引用
	private Node mRootNode;

	@SuppressWarnings("unused")
	private TreeAdapter oThis = this;
	// 是否带checkbox,默认带
	private boolean hasCheckBox = true;

	private int expandedIcon = -1;
	private int collapsedIcon = -1;

	private boolean isCheckNode = false;

	protected LayoutInflater lif;

	String userLongid = "";

	public TreeAdapter(Context context) {
		this.con = context;
		lif = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSharedPreferences = MyApplication.getPref();
	}

	SharedPreferences mSharedPreferences ;

	/**
	 * Replaces the tree, rebuilds both lists from it and applies EXPAND_LEVEL. With a null root
	 * the lists keep their old contents and only the expand level is applied again.
	 */
	public void setNodes(Node root) {
		// 设置根节点
		this.mRootNode = root;
		// 递归设置所有节点
		if (root != null) {
			alls.clear();
			allsCache.clear();
			addNode(root);
		}
		setExpandLevel(EXPAND_LEVEL);
	}

	public Node getRootNode() {
		return mRootNode;
	}

	/**
	 * Pre-order walk: each node is added before its children, so every department is followed by
	 * its whole loaded subtree in both lists.
	 */
	private void addNode(Node node) {
		alls.add(node);
		allsCache.add(node);
		if (!node.isLeaf()) {
			for (int i = 0; i < node.getChildren().size(); i++) {
				addNode(node.getChildren().get(i));
			}
		}
	}

	private void checkNode(Node node, boolean checked) {
		node.setChecked(checked);
		for (int i = 0; i < node.getChildren().size(); i++)
			checkNode(node.getChildren().get(i), checked);

	}

	/**
	 * Reads allsCache rather than alls, so checked nodes hidden under a collapsed department are
	 * returned too, in tree order.
	 */
	public List<Node> getSeletedNodes() {
		List<Node> seleted = new ArrayList<Node>();

		for (int i = 0; i < allsCache.size(); i++) {
			Node n = allsCache.get(i);
			if (n.isChecked()) {
				seleted.add(n);
			}
		}
		return seleted;
	}

	/**
	 * Keeps the root and every node whose Node.isParentCollapsed is false, and preserves the order
	 * of allsCache.
	 */
	private void filterNode() {
		alls.clear();
		for (int i = 0; i < allsCache.size(); i++) {
			Node n = allsCache.get(i);
			if (!n.isParentCollapsed() || n.isRoot())
				alls.add(n);
		}
	}

	public void setCheckBox(boolean showCheckBox) {
		hasCheckBox = showCheckBox;
	}

	public void setExpandedCollapsedIcon(int expandedIco, int collapsedIco) {
		expandedIcon = expandedIco;
		collapsedIcon = collapsedIco;
	}

	/**
	 * Rebuilds alls from the nodes at or above depth level. Shallower nodes are expanded, nodes at
	 * exactly level are collapsed, and deeper ones are left out. For level 1: level-0 nodes
	 * expand, level-1 nodes show collapsed, and level-2 nodes are hidden.
	 */
	public void setExpandLevel(int level) {
		alls.clear();
		for (int i = 0; i < allsCache.size(); i++) {
			Node n = allsCache.get(i);
			if (n.getLevel() <= level) {
				if (n.getLevel() < level) {
					// An expand may load children into allsCache right after n, at later indexes.
					// Because the loop re-reads size, it still reaches them and judges each by its
					// own level.
					expand(n, true);
				} else {
					expand(n, false);
				}
				alls.add(n);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns false, leaving n unchanged, only when showing and no children could be loaded;
	 * collapsing always succeeds.
	 */
	protected boolean expand(Node n, boolean show) {
		if (show && !loadChildren(n)) {
			return false;
		}
		n.setExpanded(show);

		return true;
	}

	/**
	 * 子节点为空时按需加载，并插入到缓存中该节点之后。
	 */
	protected boolean loadChildren(Node n) {

		// Only a node whose child list is null or empty is fetched by id, so once a department has
		// children a repeat expand does not query again.
		if (null == n.getChildren() || 0 == n.getChildren().size()) {
			List<Node> nodes = ContactDataUpdate.getInstance().getChildNodesById(n.getId());
			if (null != nodes && 0 != nodes.size()) {
				List<Node> orderList = orderByDept(nodes);
				n.setChild(orderList);
				// n had no children before this point, so inserting directly after it puts them
				// where the pre-order walk would have placed them.
				allsCache.addAll(allsCache.indexOf(n) + 1, orderList);
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Puts departments before persons and keeps the order within each group. Nodes of any other
	 * type are dropped, and the input list itself is refilled and returned. Example: [P1, D1, P2,
	 * D2] becomes [D1, D2, P1, P2].
	 */
	private List<Node> orderByDept(List<Node> nodes) {
		List<Node> tempListDept = new ArrayList<Node>();
		List<Node> tempListPerson = new ArrayList<Node>();
		for (Node node : nodes) {
			if (ContactDataUpdate.CONTACTS_TYPE_DEPT.equals(node.getType())) {
				tempListDept.add(node);
			} else if (ContactDataUpdate.CONTACTS_TYPE_PERSONAL.equals(node.getType())) {
				tempListPerson.add(node);
			}
		}
		if (tempListPerson.size() == 0) {
			nodes.clear();
			nodes.addAll(tempListDept);
		}
		if (tempListPerson.size() > 0 && tempListDept.size() == 0) {
			nodes.clear();
			nodes.addAll(tempListPerson);
		}

		if (tempListPerson.size() > 0 && tempListDept.size() > 0) {
			tempListDept.addAll(tempListPerson);
			nodes.clear();
			nodes.addAll(tempListDept);
		}

		return nodes;
	}

	/**
	 * position excludes the hidden root, hence the + 1. On a successful toggle the visible rows
	 * are recomputed from the new expanded states. A failed expand of a department with nothing to
	 * load changes nothing and skips the refresh.
	 */
	public void ExpandOrCollapse(int position) {
		Node n = alls.get(position + 1);
		if (n != null) {
			if (expand(n, !n.isExpanded())) {
				filterNode();
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public int getCount() {
		// Minus the hidden root; 0 when there is no root at all.
		return Math.max(0, alls.size() - 1);
	}

	@Override
	public Object getItem(int position) {
		return alls.get(position+1);
	}

	@Override
	public long getItemId(int position) {
		return position + 1;
	}

	/**
	 * Picks the row builder by node type and hands it the alls index (position + 1). A node of any
	 * other type gets convertView back unchanged, which may be null.
	 */
	@Override
	public View getView(final int position, View currentView,
			ViewGroup parentView) {

		// 当前节点
		Node currentNode = alls.get(position + 1);

		if (currentNode != null) {

			if (ContactDataUpdate.CONTACTS_TYPE_PERSONAL.equals(currentNode.getType())) {
				currentView = getPersonView(currentNode, position + 1,
						currentView);
			} else if (ContactDataUpdate.CONTACTS_TYPE_DEPT.equals(currentNode.getType())) {
				currentView = getDeptView(currentNode, position + 1,
						currentView);
			}
		}

		return currentView;
	}

	/**
	 * Shared by both row kinds: department rows use ivIcon for the expand indicator and tvJobe for
	 * the member count, and leave tvPhone unset.
	 */
	public class ViewHolder {
		ImageView ivIcon;
		TextView tvName;
		TextView tvJobe;
		TextView tvPhone;
	}

	protected View getPersonView(final Node currentNode, int position,
			View convertView) {
		View currentView = convertView;
		ViewHolder viewHolder;
		if (currentView == null) {
			currentView = lif.inflate(
					R.layout.contact_list_personal_row, null);
			viewHolder = new ViewHolder();
			viewHolder.ivIcon = (ImageView) currentView
					.findViewById(R.id.contact_list_personal_photo_iv);
			viewHolder.tvName = (TextView) currentView
					.findViewById(R.id.contact_list_personal_name_tv);
			viewHolder.tvJobe = (TextView) currentView
					.findViewById(R.id.contact_list_personal_job_tv);
			viewHolder.tvPhone = (TextView) currentView
					.findViewById(R.id.contact_list_personal_ipphone_tv);
			currentView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) currentView.getTag();
			viewHolder.ivIcon = (ImageView) currentView
					.findViewById(R.id.contact_list_personal_photo_iv);
			/**
			 * 重用的itemview可能是另一种布局，找不到图标时重新创建。
			 */
			if (viewHolder.ivIcon == null) {
				currentView = lif.inflate(
						R.layout.contact_list_personal_row, null);
				viewHolder = new ViewHolder();
				viewHolder.ivIcon = (ImageView) currentView
						.findViewById(R.id.contact_list_personal_photo_iv);
				viewHolder.tvName = (TextView) currentView
						.findViewById(R.id.contact_list_personal_name_tv);
				viewHolder.tvJobe = (TextView) currentView
						.findViewById(R.id.contact_list_personal_job_tv);
				viewHolder.tvPhone = (TextView) currentView
						.findViewById(R.id.contact_list_personal_ipphone_tv);
				currentView.setTag(viewHolder);
			}
		}
		final ImageView photoImageView = viewHolder.ivIcon;
		// The signed-in user's own row uses the photo URL stored in preferences. Every other
		// person's URL is the server URL followed by the node's image path.
		userLongid = mSharedPreferences.getString("userid", "");
		String strImgurl ;
		if (currentNode.getId().equals(userLongid)) {
			strImgurl =  mSharedPreferences.getString("userphotoweb", "");
		} else {
			strImgurl = PrefName.getServerUrl()
					+ currentNode.getImage();
		}
		// The tag marks which URL this row wants, so a late photo skips a row rebound meanwhile.
		photoImageView.setTag(strImgurl);
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
		// If loadDrawable returns a bitmap it is shown rounded at once. A null return shows the
		// nophoto placeholder until the callback delivers the photo.
		Bitmap photo = asyncImageLoader.loadDrawable(
				strImgurl, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Bitmap imageDrawable,
							String imageUrl) {
						if (imageUrl.equals(photoImageView.getTag())) {
							photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(imageDrawable));
						}
					}
				});
		if (photo == null) {
			photoImageView.setImageResource(R.drawable.nophoto);
		} else {
			photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(photo));
		}
		viewHolder.tvName.setText(currentNode.getName());
		viewHolder.tvJobe.setText(currentNode.getJob());
		viewHolder.tvPhone.setText(currentNode.getPhone());
		return currentView;
	}

	/**
	 * Builds a department row: the indicator follows the expanded state, the child count appears
	 * in brackets, and the left indent is level times activity_horizontal_margin (level 2 with a
	 * 16 px margin gives 32 px).
	 */
	protected View getDeptView(final Node currentNode, final int position,
			View convertView) {

		// 单一节点
		View currentView = convertView;

		ViewHolder viewHolder;
		if (currentView == null) {
			currentView = lif.inflate(R.layout.contact_list_dept_row,
					null);
			viewHolder = new ViewHolder();
			// 展开收起按钮
			viewHolder.ivIcon = (ImageView) currentView
					.findViewById(R.id.contact_list_dept_indicator_iv);
			// 机构名称
			viewHolder.tvName = (TextView) currentView
					.findViewById(R.id.contact_list_dept_name_tv);
			// 人数
			viewHolder.tvJobe = (TextView) currentView
					.findViewById(R.id.contact_list_dept_count_tv);
			currentView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) currentView.getTag();
			viewHolder.ivIcon = (ImageView) currentView
					.findViewById(R.id.contact_list_dept_indicator_iv);
			/**
			 * 重用的itemview可能是另一种布局，找不到图标时重新创建。
			 */
			if (viewHolder.ivIcon == null) {
				currentView = lif.inflate(
						R.layout.contact_list_dept_row, null);
				viewHolder = new ViewHolder();
				// 展开收起按钮
				viewHolder.ivIcon = (ImageView) currentView
						.findViewById(R.id.contact_list_dept_indicator_iv);
				// 部门名称
				viewHolder.tvName = (TextView) currentView
						.findViewById(R.id.contact_list_dept_name_tv);
				// 人数
				viewHolder.tvJobe = (TextView) currentView
						.findViewById(R.id.contact_list_dept_count_tv);
				currentView.setTag(viewHolder);
			}
		}
		if (currentNode.isExpanded()) {
			viewHolder.ivIcon.setImageResource(R.drawable.contact_indicater_expanded);
		} else {
			viewHolder.ivIcon.setImageResource(R.drawable.contact_indicater_collapsed);
		}
		viewHolder.tvName.setText(currentNode.getName());
		viewHolder.tvJobe.setText("(" + currentNode.getChildCount() + ")");

		// position is the alls index, so subtracting 1 turns it back into the list position
		// ExpandOrCollapse expects. Each bind replaces the listener left by the row's previous
		// node.
		currentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExpandOrCollapse(position - 1);
			}
		});
		int paddingLevel = con.getResources().getDimensionPixelSize(
				R.dimen.activity_horizontal_margin);
		currentView.setPadding(currentNode.getLevel() * paddingLevel, 0, 0, 0);
		return currentView;
	}

}
