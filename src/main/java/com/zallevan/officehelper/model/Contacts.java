/*
 * Serializable record for one entry of the contact tree, filled from JSON and from the database,
 * and read by the search, merge and tree code. Apart from plain getters and setters, the only
 * logic is getDisplayName, which picks the English name when the interface is not Chinese and a
 * usable English name exists.
 */
package com.zallevan.officehelper.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.zallevan.officehelper.setting.LanguageSetting;

import java.io.Serializable;
import java.util.List;

/**
 * 联系人（部门或人员）：type "0" 为部门，"1" 为人员。
 * The fields up to personalId are the columns of contact_table and personal_contact_table, mapped
 * by name through ContentValueUtil; the fields after them are screen state only.
 */
public class Contacts implements Serializable {
	/**
	 * A fixed version id keeps serialized contacts readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * CommenContacts matches server entries to local ones by this id and tests membership with it.
	 */
	private String id;
	private String pId;
	/**
	 * ipPhone, mobileNumber and homePhone are all search fields in ContactsSearchComparator,
	 * compared lowercased against the key.
	 */
	private String ipPhone;
	private String mobileNumber;
	private String email;
	/**
	 * Second tie-break key when search hits share a rank, and the display fallback when no English
	 * name applies.
	 */
	private String name;
	private String job;
	private String dept;
	private String photoUrl;
	private String type;
	/**
	 * An int flag kept apart from the boolean select below; the two are set and read
	 * independently.
	 */
	private int selected;
	private String homePhone;
	private String focus;
	private int childCount;
	private boolean adType;
	private int isDelete;
	/**
	 * Used for display only when it holds non-blank text and the interface is not Chinese; it is
	 * also a search field.
	 */
	private String enName;
	private String enJob;
	private String isAdmin;
	private int jobType;
	/**
	 * First tie-break key in search ordering, compared lowercased; a null value sorts as an empty
	 * string.
	 */
	private String pinyin;
	private String sex;
	private String loginEmail;
	private String personalId;
	// 下级部门及人员
	private List<Contacts> contactsList;
	private int selectType;
	// 1 在线，2 离线
	private int isOnline;
	// 来自消息统计的常用联系人
	private boolean msgFav;
	private boolean select;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPId() {
		return pId;
	}

	public void setPId(String pId) {
		this.pId = pId;
	}

	public String getIpPhone() {
		return ipPhone;
	}

	public void setIpPhone(String ipPhone) {
		this.ipPhone = ipPhone;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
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

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	public String getHomePhone() {
		return homePhone;
	}

	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}

	public String getFocus() {
		return focus;
	}

	public void setFocus(String focus) {
		this.focus = focus;
	}

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	public boolean isAdType() {
		return adType;
	}

	public void setAdType(boolean adType) {
		this.adType = adType;
	}

	public int getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}

	public String getEnName() {
		return enName;
	}

	public void setEnName(String enName) {
		this.enName = enName;
	}

	public String getEnJob() {
		return enJob;
	}

	public void setEnJob(String enJob) {
		this.enJob = enJob;
	}

	public String getIsAdmin() {
		return isAdmin;
	}

	public void setIsAdmin(String isAdmin) {
		this.isAdmin = isAdmin;
	}

	public int getJobType() {
		return jobType;
	}

	public void setJobType(int jobType) {
		this.jobType = jobType;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getLoginEmail() {
		return loginEmail;
	}

	public void setLoginEmail(String loginEmail) {
		this.loginEmail = loginEmail;
	}

	public String getPersonalId() {
		return personalId;
	}

	public void setPersonalId(String personalId) {
		this.personalId = personalId;
	}

	public List<Contacts> getContactsList() {
		return contactsList;
	}

	/**
	 * Keeps the given list itself, so changes the caller makes to it later are visible here.
	 */
	public void setContactsList(List<Contacts> contactsList) {
		this.contactsList = contactsList;
	}

	public void setSelectType(int selectType) {
		this.selectType = selectType;
	}

	public int getIsOnline() {
		return isOnline;
	}

	public void setIsOnline(int isOnline) {
		this.isOnline = isOnline;
	}

	public boolean isMsgFav() {
		return msgFav;
	}

	public void setMsgFav(boolean msgFav) {
		// mergeCommenContacts sets this to true on every contact in the message-based list.
		this.msgFav = msgFav;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	/**
	 * 显示名：英文界面下有英文名时用英文名
	 */
	@JsonIgnore
	public String getDisplayName() {
		// Whitespace-only English names are ignored: "  " falls back to name, while " Tom " passes
		// the check and is returned untrimmed.
		if (!LanguageSetting.isCurrentChinese() && enName != null && enName.trim().length() > 0) {
			return enName;
		}
		// name may itself be null; there is no further fallback.
		return name;
	}
}
