/*
 * Reads the device's raw contacts into PersonalContactData objects, and attaches to each one its
 * data rows (a mimetype plus data1 value) as PhoneData. Static helpers then pick phone, email or
 * organization values out of those rows, convert them to the app's Contacts model, or compare
 * numbers. A second path writes one fixed contact built from virsical_* resources into the
 * provider. Before writing, it looks for an earlier copy by the prefix of its note text and
 * deletes that copy. Every provider call goes through
 * MyApplication.getContext().getContentResolver(), so the application context must be ready first.
 */
package com.zallevan.officehelper.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.jw.cjzc.c.R;
import com.pinyin4android.PinyinUtil;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.model.PersonalContactData;
import com.zallevan.officehelper.model.PersonalContactData.PhoneData;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.PhoneUtil;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 手机联系人信息管理
 * 
 */
public class PhoneContact {

	/**
	 * Compared with the mimetype column of data rows; these strings equal the CONTENT_ITEM_TYPE
	 * values of Email, Phone and Organization that the write path uses.
	 */
	public static final String MAIL_MIME_TYPE = "vnd.android.cursor.item/email_v2";
	
	public static final String PHONE_MIME_TYPE = "vnd.android.cursor.item/phone_v2";
	
	public static final String ORGANIZATION_MIME_TYPE = "vnd.android.cursor.item/organization";
	
	/**
	 * Queries raw contacts whose deleted flag is 0, sorted by sort_key, and builds one
	 * PersonalContactData per row. It returns null, not an empty list, when there are no rows or a
	 * SecurityException is thrown, such as when contacts permission is missing. Each row runs its
	 * own data query through createPersonalContactFromCursor.
	 */
	@SuppressLint("InlinedApi")
	public static List<PersonalContactData> getPersonalContact() {
		List<PersonalContactData> phoneContact = null;
		try {
			phoneContact = new ArrayList<PersonalContactData>();
			ContentResolver resolver = MyApplication.getContext().getContentResolver();
			Cursor cursor = resolver.query(RawContacts.CONTENT_URI, null, "deleted= 0", null, "sort_key asc");
			// The empty case replaces the list allocated above with null, so callers must check
			// for null rather than for size zero.
			if (cursor.getCount() == 0) {
				cursor.close();
				phoneContact = null;
			} else {
				// moveToFirst is needed because the do body reads the current row before
				// moveToNext is ever called; a count above zero guarantees that this first row
				// exists.
				cursor.moveToFirst();
				do {
					PersonalContactData contacts = createPersonalContactFromCursor(cursor);
					phoneContact.add(contacts);
				}while(cursor.moveToNext());
				cursor.close();
			}
		} catch (SecurityException e) {
			Util.print("无法获取手机通讯录");
			phoneContact = null;
		}
		return phoneContact;
	}
	
	/**
	 * Reads _id, display_name_alt and sort_key from the cursor's current row.
	 * getPersonalContactByUri also calls it, so any cursor passed in must expose those columns.
	 */
	private static PersonalContactData createPersonalContactFromCursor(Cursor cursor) {
		PersonalContactData contacts = new PersonalContactData();
		String id = cursor.getString(cursor.getColumnIndex("_id"));
		contacts.set_id(id);
		String name = cursor.getString(cursor.getColumnIndex("display_name_alt"));
		contacts.setDisplay_name_alt(name);
		String key = cursor.getString(cursor.getColumnIndex("sort_key"));
		
		contacts.setSort_key(getPinYin(MyApplication.getContext(), key));
		// phones here holds every data row of the raw contact (name, email, note and so on), not
		// only phone numbers.
		contacts.setPhones(getContactDataById(id));
		contacts.setType(0);
		return contacts;
	}
	
	/**
	 * Walks the input one char at a time. Each char that isAllChinese accepts is replaced by
	 * PinyinUtil.toPinyin output, and every other char is copied as it is. The whole result is
	 * then uppercased, so "ab1" becomes "AB1". Null input gives "".
	 */
	@SuppressLint("DefaultLocale") 
	public static String getPinYin(Context mContext, String input) {
		String returnPY = "";
		if (input != null && input != null) {
			char[] charAll = input.toCharArray();
			for (char cc : charAll) {
				// Each char is tested alone, so the + in the pattern only ever has to match a
				// single character here.
				if (isAllChinese(Character.toString(cc))) {
					String strFirst = PinyinUtil.toPinyin(mContext, Character.toString(cc));
					returnPY += strFirst;
				} else {
					returnPY += Character.toString(cc);
				}
			}
		}
		return returnPY.toUpperCase();
	}
	
	/**
	 * Returns true only when matches() succeeds, which needs the whole string to be made of
	 * characters from the two ranges in the pattern. Null, empty and whitespace-only input return
	 * false without running the regex. The pattern is compiled again on every call.
	 */
	public static boolean isAllChinese(String strInput) {
		boolean result = false;
		if (strInput != null && !strInput.trim().equalsIgnoreCase("")) {
        	Pattern pattern = Pattern.compile("[\u4E00-\u9FA5\uF900-\uFA2D]+");
        	Matcher matcher = pattern.matcher(strInput);
        	if (matcher.matches()) {
        		result = true;
        	}
		}
		return result;
	}
	
	/**
	 * 获取手机联系人并填充其电话号码
	 * 
	 * @return
	 */
	public static List<PersonalContactData> getPersonalContactWithNumber() {
		// getPersonalContact already fills phones, but the loop below queries each contact's data
		// again and also sets mPhone.
		List<PersonalContactData> datas = getPersonalContact();
		if (datas == null) {
			datas = null;
		} else {
			for (PersonalContactData data : datas) {
				addDataToContact(data);
			}
		}
		return datas;
	}
	
	/**
	 * Replaces phones with a fresh query and sets mPhone to data1 of the first phone-type row in
	 * provider order. If the contact has no phone rows, mPhone is left as it was.
	 */
	private static void addDataToContact(PersonalContactData data) {
		List<PhoneData> phoneNumberDatas = new ArrayList<PhoneData>();
		List<PhoneData> phoneDatas = getContactDataById(data.get_id());
		
		data.setPhones(phoneDatas);
		// The empty list from above is discarded. If getContactDataById returned null,
		// getAllPhoneDatas returns null, and the check below covers that case.
		phoneNumberDatas = getAllPhoneDatas(phoneDatas);
		if (phoneNumberDatas != null && phoneNumberDatas.size() > 0) {
			data.setmPhone(phoneNumberDatas.get(0).getData1());
		}
	}
	
	/**
	 * Returns mimetype and data1 for every data row of the given raw contact, with id concatenated
	 * into the selection. It returns null when there are no rows. No sort order is given, so
	 * "first" in the getFirst* helpers means provider order.
	 */
	public static List<PhoneData> getContactDataById(String id) {
		List<PhoneData> phonedatas = null;
		ContentResolver resolver = MyApplication.getContext().getContentResolver();
		String selection = "raw_contact_id=" + id;
		Cursor cursor = resolver.query(Data.CONTENT_URI, new String[] { Data.MIMETYPE, Data.DATA1 }, selection, null, null);
		if (cursor.getCount() == 0) {
			cursor.close();
		} else {
			phonedatas = new ArrayList<PersonalContactData.PhoneData>();
			cursor.moveToFirst();
			do {
				// PhoneData is an inner class, so each instance needs an enclosing
				// PersonalContactData; a new outer object is created per row only to supply that.
				PhoneData phoneData = new PersonalContactData().new PhoneData();
	        	phoneData.setMimetype(cursor.getString(cursor.getColumnIndex(Data.MIMETYPE)));
	        	phoneData.setData1(cursor.getString(cursor.getColumnIndex(Data.DATA1)));
	        	phonedatas.add(phoneData);
			}while(cursor.moveToNext());
			cursor.close();
		}
		return phonedatas;
	}
	
	/**
	 * 根据联系人id获取其电话号码，邮箱，组织等信息集合
	 * 
	 * @param id
	 * @return
	 */
	public static List<PhoneData> getPhoneDataById(String id) {
		// Gives the same result as getContactDataById, but with a null projection, so every column
		// is fetched even though only mimetype and data1 are read.
		List<PhoneData> phonedatas = null;
		ContentResolver resolver = MyApplication.getContext().getContentResolver();
		Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, null, 
    			ContactsContract.Data.RAW_CONTACT_ID + "=" + id, null, null);
		if (cursor.getCount() == 0) {
			cursor.close();
		} else {
			phonedatas = new ArrayList<PersonalContactData.PhoneData>();
			cursor.moveToFirst();
			do {
				PhoneData phoneData = new PersonalContactData().new PhoneData();
	        	phoneData.setMimetype(cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE)));
	        	phoneData.setData1(cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1)));
	        	phonedatas.add(phoneData);
			}while(cursor.moveToNext());
			cursor.close();
		}
		return phonedatas;
	}
	
	/**
	 * Returns data1 of the first row whose mimetype is a phone, in list order. It returns null for
	 * a null list or when no row matches.
	 */
	public static String getFirstPhone(List<PhoneData> datas) {
		String result = null;
		if (datas != null) {
			for (PhoneData data : datas) {
				if (PHONE_MIME_TYPE.equals(data.getMimetype())) {
					result = data.getData1();
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Same scan as getFirstPhone, but it matches email rows.
	 */
	public static String getFirstMail(List<PhoneData> datas) {
		String result = null;
		if (datas != null) {
			for (PhoneData data : datas) {
				if (MAIL_MIME_TYPE.equals(data.getMimetype())) {
					result = data.getData1();
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Same scan, for organization rows; data1 of an organization row is its company column.
	 */
	public static String getFirstOrganization(List<PhoneData> datas) {
		String result = null;
		if (datas != null) {
			for (PhoneData data : datas) {
				if (ORGANIZATION_MIME_TYPE.equals(data.getMimetype())) {
					result = data.getData1();
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * 获取电话联系人号码
	 * 
	 * @param phones
	 * @return
	 */
	public static List<PhoneData> getAllPhoneDatas(List<PhoneData> phones) {
		// Keeps the phone-type rows in their original order. Null input gives null, and input with
		// no phones gives an empty list. The PhoneData objects are shared with the input list, not
		// copied.
		List<PhoneData> numbers;
		if (phones == null) {
			numbers = null;
		} else {
			numbers = new ArrayList<PhoneData>();
			for (PhoneData phoneData : phones) {
				if (PHONE_MIME_TYPE.equals(phoneData.getMimetype())) {
					numbers.add(phoneData);
				}
			}
		}
		return numbers;
	}

	/**
	 * 获取邮件地址
	 * 
	 * @param phones
	 * @return
	 */
	public static List<PhoneData> getAllMailDatas(List<PhoneData> phones) {
		// Same filter as getAllPhoneDatas, but it keeps email rows.
		List<PhoneData> numbers;
		if (phones == null) {
			numbers = null;
		} else {
			numbers = new ArrayList<PhoneData>();
			for (PhoneData phoneData : phones) {
				if (MAIL_MIME_TYPE.equals(phoneData.getMimetype())) {
					numbers.add(phoneData);
				}
			}
		}
		return numbers;
	}
	
	/**
	 * 写入至通讯录中，若存在旧的，删除后更新之
	 */
	public static void insertOrUpdateVirsicalContact() {
		// If searchVirsicalContact finds raw contact id 42, that contact and its data rows are
		// deleted and then written again. If the delete removes no raw contact, nothing is
		// written. Any exception is printed and swallowed.
		try {
			int id = searchVirsicalContact();
			if (id != -1) {
				// writeVirsicalContact searches again itself, so after the delete the old note row
				// must no longer match, or the write is skipped.
				if (deleteFormerVirsicalContact(id)) {
					writeVirsicalContact();
				}
			} else {
				writeVirsicalContact();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes the raw contact row with this _id. Only when that row was actually removed does it
	 * delete the data rows linked by raw_contact_id. It returns false when no raw contact row was
	 * deleted, and ignores how many data rows were removed.
	 */
	private static boolean deleteFormerVirsicalContact(int id) {
		boolean result = true;
		ContentResolver resolver = MyApplication.getContext().getContentResolver();
		int count = resolver.delete(RawContacts.CONTENT_URI, "_id=?", new String[]{"" + id});
		if (count != 0) {
			resolver.delete(Data.CONTENT_URI, "raw_contact_id=?", new String[]{"" + id});  
		} else {
			result = false;
		}
		return result;
	}
	
	/**
	 * Inserts an empty raw contact, then adds data rows under its id: name, a work phone, a
	 * custom-labelled phone, a custom-labelled email, a work website, a versioned note and a
	 * photo. One ContentValues object is cleared and reused for each row. An exception partway
	 * through is caught, so the rows already inserted stay in place.
	 */
	private static void writeVirsicalContact() {
		try {	
			if (!isVirsicalExist()) {
				//create contact id
				ContentValues values = new ContentValues();
		        ContentResolver resolver = MyApplication.getContext().getContentResolver();
		        // Inserting empty values lets the provider assign the raw contact id; parseId
		        // reads it from the last path segment of the returned Uri.
		        Uri rawContactUri = resolver.insert(RawContacts.CONTENT_URI, values);  
		        long rawContactId = ContentUris.parseId(rawContactUri);  
		          
		        /**往data表入姓名数据**/  
		        values.clear();  
		        values.put(StructuredName.RAW_CONTACT_ID, rawContactId);  
		        values.put(StructuredName.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);  
		        // DATA2 of a structured-name row is its given-name column.
		        values.put(StructuredName.DATA2, getVirsicalName());
		        resolver.insert(Data.CONTENT_URI, values);  
		          
		        /**往data中入电话数据**/  
		        values.clear();  
		        values.put(Phone.RAW_CONTACT_ID, rawContactId);  
		        values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);  
		        values.put(Phone.NUMBER, getVirsicalPhone());  
		        values.put(Phone.TYPE, Phone.TYPE_WORK);//工作电话号码
		        resolver.insert(Data.CONTENT_URI, values);  
		        
		        values.clear();  
		        values.put(Phone.RAW_CONTACT_ID, rawContactId);  
		        values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);  
		        values.put(Phone.NUMBER, getNewVirsicalPhone());  
		        // A TYPE_CUSTOM phone shows the text stored in LABEL as its type name.
		        values.put(Phone.LABEL, getVirsicalPhoneTitle());//自定义名称
		        values.put(Phone.TYPE, Phone.TYPE_CUSTOM);//自定义电话号码
		        resolver.insert(Data.CONTENT_URI, values);  
		          
		        /**往data中入邮箱数据**/  
		        values.clear();
		        // RAW_CONTACT_ID is the same column for every data kind, so this row still belongs
		        // to the new raw contact; the mimetype set on the next line is what makes it an
		        // email row.
		        values.put(Organization.RAW_CONTACT_ID, rawContactId);  
		        values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);   
		        values.put(Email.DATA, getVirsicalMail());  
		        values.put(Email.LABEL, getVirsicalMailTitle());
		        values.put(Email.TYPE, Email.TYPE_CUSTOM);
		        resolver.insert(Data.CONTENT_URI, values);
		          
		        /**往data中入网站数据**/  
		        values.clear();  
		        values.put(Website.RAW_CONTACT_ID, rawContactId);  
		        values.put(Website.MIMETYPE, Website.CONTENT_ITEM_TYPE);  
		        values.put(Website.URL, getVirsicalWeb());  
		        values.put(Website.TYPE, Website.TYPE_WORK);  
		        resolver.insert(Data.CONTENT_URI, values); 
		        
		        /**往data中入备注数据**/  
		        values.clear();  
		        values.put(Note.RAW_CONTACT_ID, rawContactId);  
		        values.put(Note.MIMETYPE, Note.CONTENT_ITEM_TYPE);   
		        // The note text is the remark, a newline and the app version in brackets.
		        // searchVirsicalContact matches only the part before the version, so a later app
		        // version finds the same contact instead of adding a second one.
		        values.put(Note.NOTE, getVirsicalRemark());  
		        resolver.insert(Data.CONTENT_URI, values); 
		        
		        /**往data中入图片数据**/  
		        values.clear();  
		        values.put(Photo.RAW_CONTACT_ID, rawContactId); 
		        // The photo bytes come from a drawable resource; if that conversion throws, the
		        // rows written before it remain.
		        values.put(Photo.PHOTO, getVirsicalPhoto());  //存的是二进制流
		        values.put(Photo.MIMETYPE, Photo.CONTENT_ITEM_TYPE);    
		        resolver.insert(Data.CONTENT_URI, values); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * True when searchVirsicalContact finds a raw contact id, that is, any value other than -1.
	 */
	private static boolean isVirsicalExist() throws Exception {
		return (searchVirsicalContact() != -1);
	}
	
	/**
	 * Finds note rows whose data1 starts with the unversioned remark, using LIKE with remark +
	 * "%". For example, a stored "R\n[2.1]" is matched by "R%". It returns the raw_contact_id of
	 * the first row found, or -1. Any % or _ inside the remark resource would also act as a LIKE
	 * wildcard.
	 */
	private static int searchVirsicalContact() throws Exception {
		//因为存在版本号信息，有可能每个版本号都不一样，导致每次都再添加一个，这里需要过滤掉，
		//直接通过备注 模糊查询来查找原有的添加了
		int rawContactId = -1;
		 ContentResolver resolver = MyApplication.getContext().getContentResolver();
        Cursor cursor = resolver.query(  
                Data.CONTENT_URI,  
                new String[] {Data.RAW_CONTACT_ID},  
                "mimetype=? and data1 like ?",  
                new String[] {Note.CONTENT_ITEM_TYPE, getVirsicalRemarkNoVersion() + "%"},  
                null);  
        if (cursor != null && cursor.getCount() != 0){
            cursor.moveToFirst();  
            // Only the first matching row is used; with no sort order given, which duplicate wins
            // is up to the provider.
            rawContactId = cursor.getInt(0);
            cursor.close();
        } else {
        	cursor.close();
        }
		return rawContactId;
	}
	
	/**
	 * 判断id所表示的联系人是否未删除
	 * 
	 * @param id
	 * @return true-数据存在且删除标签为0
	 * @throws Exception
	 */
	private static boolean isContactNotDelete(int id) throws Exception {
		// Returns true only when a raw contact with this _id exists and its deleted column is 0. A
		// missing row gives false.
		boolean result = false;
		 ContentResolver resolver = MyApplication.getContext().getContentResolver();
		Cursor cursor = resolver.query(  
				RawContacts.CONTENT_URI,  
                new String[] {RawContacts.DELETED},  
                RawContacts._ID + "=?", new String[] {"" + id},  
                null);  
        if (cursor != null && cursor.getCount() != 0){  
            cursor.moveToFirst();  
            int deleted = cursor.getInt(0);
            if (deleted == 0) {
            	result = true;
            }
        } else {
        	cursor.close();
        }
		return result;
	}
	
	/**
	 * These getters read string resources through the application context, so the values follow
	 * the resources picked for the current configuration.
	 */
	private static String getVirsicalName(){
		return MyApplication.getContext().getString(R.string.virsical_name);
	}
	
	private static String getVirsicalPhone(){
		return MyApplication.getContext().getString(R.string.virsical_phone);
	}
	
	/**
	 * 获取动态展示电话
	 * 
	 * @return
	 */
	private static String getNewVirsicalPhone(){
		return MyApplication.getContext().getString(R.string.virsical_new_phone); 
	}
	
	private static String getVirsicalMail(){
		return MyApplication.getContext().getString(R.string.virsical_mail);
	}
	
	private static String getVirsicalWeb(){
		return MyApplication.getContext().getString(R.string.virsical_web);
	}
	
	/**
	 * The remark prefix is stored with the version appended as "\n[version]", and the search
	 * strips that part back off.
	 */
	private static String getVirsicalRemark(){
		return getVirsicalRemarkNoVersion() + "\n[" + Util.getVersion() + "]";
	}
	
	private static String getVirsicalRemarkNoVersion() {
		return MyApplication.getContext().getString(R.string.virsical_remark);
	}
	
	/**
	 * Loads the drawable resource, draws it into a bitmap and encodes it to bytes, all through
	 * ImageTool.
	 */
	private static byte[] getVirsicalPhoto() throws Exception{
		Drawable drawable = MyApplication.getContext().getResources().getDrawable(R.drawable.virsical_big);
		return ImageTool.bitmapToBytes(ImageTool.drawableToBitmapByBD(drawable));
	}
	
	/**
	 * 获取动态展示电话名称
	 * 
	 * @return
	 */
	private static String getVirsicalPhoneTitle() {
		return MyApplication.getContext().getString(R.string.virsical_phone_title); 
	}
	
	/**
	 * 获取动态展示邮箱名称
	 * 
	 * @return
	 */
	private static String getVirsicalMailTitle() {
		return MyApplication.getContext().getString(R.string.virsical_mail_title); 
	}
	
	/**
	 * 手机联系人信息转换为自定义联系人集合
	 * 
	 * @param personalContact
	 * @return
	 */
	public static List<Contacts> personalToContacts(List<PersonalContactData> personalContact) {
		// Null input gives null. Otherwise each element is converted in order, so the output has
		// the same size and order as the input.
		List<Contacts> contactList;
		if (personalContact == null) {
			contactList = null;
		} else {
			contactList = new ArrayList<Contacts>(personalContact.size());
			for (PersonalContactData data : personalContact) {
				contactList.add(personalToContacts(data));
			}
		}
		return contactList;
	}
	
	/**
	 * 手机联系人信息转换为自定义联系人
	 * 
	 * @param personal 手机联系人信息
	 * @return
	 */
	public static Contacts personalToContacts(PersonalContactData personal) {
		// Both id and personalId take the raw contact _id. When phones is null, only the id, name
		// and the two fixed flags are set.
		Contacts contacts;
		if (personal == null) {
			contacts = null;
		} else {
			contacts = new Contacts();
			contacts.setId(personal.get_id());
			contacts.setName(personal.getDisplay_name_alt());
			contacts.setPersonalId(personal.get_id());
			
			contacts.setSelectType(1);
			contacts.setAdType(false);
			if (personal.getPhones() != null) {
				List<PhoneData> phoneDataList = getAllPhoneDatas(personal.getPhones());
				// Phone rows are assigned by position: with rows A, B, C, D the mobile number is
				// A, the home phone is B and the IP phone is C, while D is dropped.
				if (phoneDataList.size() > 0) {
					contacts.setMobileNumber(phoneDataList.get(0).getData1());
				}
				if (phoneDataList.size() > 1) {
					contacts.setHomePhone(phoneDataList.get(1).getData1());
				}
				if (phoneDataList.size() > 2) {
					contacts.setIpPhone(phoneDataList.get(2).getData1());
				}
				// 邮箱
				contacts.setEmail(PhoneContact.getFirstMail(personal.getPhones()));
			}
		}
		return contacts;
	}

	/**
	 * 将电话号码保存至联系人中
	 * 
	 * @param activity
	 * @param mobileNumber
	 * @param requestCode
	 */
	public static void saveContactWithMobile(Activity activity, String mobileNumber, int requestCode) {
		// Opens the system insert-or-edit contact screen with the number filled in. The outcome
		// comes back to the activity's onActivityResult under requestCode.
		Intent it = new Intent(Intent.ACTION_INSERT_OR_EDIT);
		it.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
		it.putExtra(ContactsContract.Intents.Insert.PHONE, mobileNumber);
		activity.startActivityForResult(it, requestCode);
	}
	
	/**
	 * 判断手机联系人数据是否包含完整的手机｜座机号码
	 * 
	 * @param data 手机联系人
	 * @param number 电话号码
	 * @return
	 */
	public static boolean isContainNumber(PersonalContactData data, String number) {
		// Returns true as soon as a phone-type row matches number according to
		// PhoneUtil.isSamePhoneNumber. A null contact, a blank number or a null phones list gives
		// false.
		boolean result = false;
		if (data != null && !StringUtil.isBlank(number)) {
			List<PersonalContactData.PhoneData> datas = data.getPhones();
			if (datas != null) {
				for (PersonalContactData.PhoneData phoneData : datas) {
					if (PHONE_MIME_TYPE.equals(phoneData.getMimetype())) {
						// null2blank turns a null data1 into "". The regex removes whitespace and
						// hyphens, so "12-34 56" becomes "123456" before the comparison.
						String num = StringUtil.null2blank(phoneData.getData1()).replaceAll("\\s*|-", "");
						if (PhoneUtil.isSamePhoneNumber(number, num)) {
							result = true;
							break;
						}
					} 
				}
			}
		}
		return result;
	}
	
	/**
	 * 根据{@link Uri}读取对应的手机联系人信息
	 * 
	 * @param contactUri
	 * @return
	 */
	public static PersonalContactData getPersonalContactByUri(final Uri contactUri) {
		// Reads the first row of whatever contactUri returns as a raw contact and then loads its
		// data. It returns null when the query has no rows.
		PersonalContactData data = null;
		PersonalContactData phoneContact = new PersonalContactData();
		ContentResolver resolver = MyApplication.getContext().getContentResolver();
		Cursor cursor = resolver.query(contactUri, null, null, null, null);
		if (cursor.getCount() == 0) {
			cursor.close();
		} else {
			cursor.moveToFirst();
			data = createPersonalContactFromCursor(cursor);
			cursor.close();
			// addDataToContact runs its own query on the id, so it is called only after this
			// cursor is closed, and it replaces the phones loaded a moment earlier.
			addDataToContact(data);
		}
		return data;
	}
	
}
