/*
 * Row of the phone's own address book list, holding either a letter heading or one contact with
 * its data entries.
 */
package com.zallevan.officehelper.model;

import java.util.List;

/**
 * 手机通讯录联系人：type 为 1 表示字母标题行，0 表示联系人
 */
public class PersonalContactData {
	/**
	 * _id, display_name_alt and sort_key follow the Android contacts column names.
	 */
	private String _id;
	private String display_name_alt;
	private String sort_key;
	/**
	 * PhoneData is a non-static inner class, so creating one needs an enclosing
	 * PersonalContactData instance; the list stays null until it is set.
	 */
	private List<PhoneData> phones;
	private int type;
	// 第一个电话号码
	private String mPhone;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getDisplay_name_alt() {
		return display_name_alt;
	}

	public void setDisplay_name_alt(String display_name_alt) {
		this.display_name_alt = display_name_alt;
	}

	public String getSort_key() {
		return sort_key;
	}

	public void setSort_key(String sort_key) {
		this.sort_key = sort_key;
	}

	public List<PhoneData> getPhones() {
		return phones;
	}

	public void setPhones(List<PhoneData> phones) {
		this.phones = phones;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setmPhone(String mPhone) {
		this.mPhone = mPhone;
	}

	/**
	 * 联系人的一条数据：mimetype 为数据类型，data1 为号码、邮箱等
	 */
	public class PhoneData {
		private String mimetype;
		private String data1;

		public String getMimetype() {
			return mimetype;
		}

		public void setMimetype(String mimetype) {
			this.mimetype = mimetype;
		}

		public String getData1() {
			return data1;
		}

		public void setData1(String data1) {
			this.data1 = data1;
		}
	}
}
