/*
 * Tree node for the contact list that links to its parent and holds its child nodes, plus expand
 * and check flags for display. Parent links are set only by setChild, so the level, root and
 * collapse checks work only on a tree built through it.
 */
package com.zallevan.officehelper.contact;

import com.zallevan.officehelper.model.Contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录树的节点：部门（type "0"）或人员（type "1"）。子节点按需加载，没有子节点时为空列表。
 */
public class Node {

	private String id;
	private String name;
	private String job;
	private String phone;
	private String image;
	private String type;
	/**
	 * Stored as given; it is not kept in step with the size of children.
	 */
	private int childCount;
	private Contacts contacts;

	private Node parent;
	/**
	 * Starts empty so that isLeaf works before any children are set.
	 */
	private List<Node> children = new ArrayList<Node>();
	private boolean expanded;
	private boolean checked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	public Contacts getContacts() {
		return contacts;
	}

	public void setContacts(Contacts contacts) {
		this.contacts = contacts;
	}

	public Node getParent() {
		return parent;
	}

	/**
	 * 设置子节点，并把每个子节点的父节点设为本节点。null 视为没有子节点。
	 */
	public void setChild(List<Node> child) {
		// The given list itself is kept, not copied, so later changes to that list show up in the
		// tree.
		children = child == null ? new ArrayList<Node>() : child;
		for (Node node : children) {
			// Nodes from a previous child list keep their old parent link when the list is
			// replaced.
			node.parent = this;
		}
	}

	public List<Node> getChildren() {
		return children;
	}

	public boolean isLeaf() {
		return children.isEmpty();
	}

	public boolean isRoot() {
		return parent == null;
	}

	/**
	 * 根节点为 0 级，每往下一层加 1。
	 */
	public int getLevel() {
		// Works recursively up the parent chain: a grandchild of the root returns 2.
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * 任一上级节点处于收起状态时为 true。
	 */
	public boolean isParentCollapsed() {
		// Only ancestors are checked, up to and including the root; the node's own expanded flag
		// does not count.
		for (Node p = parent; p != null; p = p.parent) {
			if (!p.expanded) {
				return true;
			}
		}
		return false;
	}
}
