/*
 * Keeps a local SQLite copy of the organisation directory in contact_table and answers lookups
 * against it. A refresh runs on a background thread: updateContacts downloads a zip and unpacks
 * its text files into a cache folder. getFromAssetsValues turns each file's lines into rows, and
 * saveDatasValues writes all files in one transaction, emptying the table only for the first file.
 * The current user's sex and phone numbers are then copied into preferences, and saveFinish calls
 * the registered ContactsUpdated on the main thread through the shared handler. Readers open the
 * database per call and map cursor rows to Contacts with ContentValueUtil to build tree Nodes,
 * search results, frequent-contact lists and personal-contact records. gotCtrlMsg reacts to pushed
 * control messages, and the static helpers pick a contact's phone number by type code (0 IP phone,
 * 1 mobile, 2 landline).
 */
package com.zallevan.officehelper.contact;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;

import com.zallevan.officehelper.activity.contact.ContactsLists;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.database.DataBase;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.model.PersonalContactData;
import com.zallevan.officehelper.protocol.result.ContactsResult;
import com.zallevan.officehelper.server.HttpRequest;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.setting.LanguageSetting;
import com.zallevan.officehelper.util.ContentValueUtil;
import com.zallevan.officehelper.util.FileUtil;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.util.ZipUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ContactDataUpdate {
	public static final String ACTIVE_TYPE = "activetype";// 在线状态
	public static final String ONLINE_TYPE = "onlinetype";// 是否在线
	public static final String ONLINE_USER_TYPE = "onlineusertype";// 是否被查询在线用户

	public static final String ACTIVE_COUNT = "100"; // 默认每次刷新的人数

	/**
	 * Values of the type column: "0" marks department rows and "1" person rows. getContactRow,
	 * getFromAssetsValues, searchContacts (type="1"), queryDatas and getContactsPeoples all depend
	 * on these exact strings.
	 */
	public static final String CONTACTS_TYPE_DEPT = "0";
	public static final String CONTACTS_TYPE_PERSONAL = "1";
	/**
	 * Preference key written by setContactsDownload only after a zip import has committed.
	 */
	private static final String CONTACT_HAS_DOWNLOAD_SIGN = "contact.has.downlaod";

	private StringBuilder contactDataString;
	/**
	 * Callback for a server reply carrying a whole Contacts tree. Flattening and storing run on a
	 * new thread, and saveFinish is posted back so the listener runs on the main thread. The
	 * failure and error paths show the message as a toast and still call the listener, so the
	 * caller gets updated() whether or not any data arrived.
	 */
	private RequestResult getContactsResult = new RequestResult() {
		@Override
		public void onSuccess(Object data) {
			Util.print("loginInitData", "got data from server:  "
					+ Calendar.getInstance().getTimeInMillis());
			ContactsResult resultData = (ContactsResult) data;
			final Contacts contacts = resultData.getContacts();
			Util.print("loginInitData", "start save data:  "
					+ Calendar.getInstance().getTimeInMillis());
			// The database work is moved off the thread that delivered the reply; saveContacts
			// replaces the whole table in one transaction.
			Thread thread = new Thread() {
				@Override
				public void run() {

					List<ContentValues> contents = getContactsValues(contacts);
					saveContacts(contents);

					handler.post(new Runnable() {
						@Override
						public void run() {
							saveFinish();
						}
					});
				}
			};
			thread.start();

		}

		@Override
		public void onFailure(CharSequence value) {
			Util.sendToast(mContext, value);
			Util.print(value);
			if (mContactsUpdated != null) {
				mContactsUpdated.updated();
			}
		}

		@Override
		public void OnErrorResult(CharSequence value) {
			Util.sendToast(mContext, value);
			Util.print(value);
			if (mContactsUpdated != null) {
				mContactsUpdated.updated();
			}
		}
	};
	/**
	 * Listener for the most recent refresh. Each updateContacts call overwrites it, and saveFinish
	 * reads it only when it runs, so two overlapping refreshes both notify the later listener.
	 */
	private ContactsUpdated mContactsUpdated;
	/**
	 * Application context supplied by ContactDataUpdateHolder; every query opens its own DataBase
	 * helper with it.
	 */
	private Context mContext;
	private String contactPhotoPath;
	/**
	 * Created lazily by getContactsListCache on first use and then shared by all instances, since
	 * the field is static.
	 */
	private static ContactsListCache mContactsListCache;

	/**
	 * Bound to the main looper, whichever thread first loads the class (e.g. the push thread).
	 * Everything posted here, including saveFinish, runs on the main thread.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Private, so the only instance is the one built in ContactDataUpdateHolder.
	 */
	private ContactDataUpdate(Context context) {
		super();
		mContext = context;
	}

	/**
	 * Holder idiom: INSTANCE is built when ContactDataUpdateHolder is first initialised, which the
	 * JVM does once, on the first call here.
	 */
	public final static ContactDataUpdate getInstance() {
		return ContactDataUpdateHolder.INSTANCE;
	}

	private static ContactsListCache getContactsListCache() {
		if (mContactsListCache == null) {
			mContactsListCache = new ContactsListCache();
		}
		return mContactsListCache;
	}

	/**
	 * Returns whatever the last initLocalLists run stored; calling this does not load the device
	 * contacts itself.
	 */
	public List<PersonalContactData> getAllLocalContact() {
		return getContactsListCache().getContactsLists().getLocalContacts();
	}

	/**
	 * Uses the stored session token and the current language string as the download parameters.
	 */
	public void updateContacts(ContactsUpdated contactsUpdated) {
		updateContacts(PrefName.getToken(), LanguageSetting.getCurrLangStr(),
				contactsUpdated);
	}

	/**
	 * Runs on the main thread, posted through handler at the end of both refresh paths.
	 */
	private void saveFinish() {
		Util.print("loginInitData", "save data finish:  "
				+ Calendar.getInstance().getTimeInMillis());
		if (mContactsUpdated != null) {
			mContactsUpdated.updated();
		}
	}

	/**
	 * Rows come out in post-order: every child's row is added before its parent's row.
	 */
	private List<ContentValues> getContactsValues(Contacts contacts) {

		List<ContentValues> contents = new ArrayList<ContentValues>();
		getContactRow(contacts, contents);
		return contents;
	}

	/**
	 * Replaces the whole table in one transaction. If any insert throws, the exception is logged,
	 * setTransactionSuccessful is skipped, and endTransaction rolls back the delete together with
	 * the inserts, so the old rows survive. A null list leaves the table untouched.
	 */
	private void saveContacts(List<ContentValues> contents) {
		if (contents == null) {
			Util.print("contacts is null");
			return;
		}

		SQLiteDatabase database = new DataBase(mContext)
				.getWritableDatabase();
		try {
			database.beginTransaction();
			clearContacts(database);
			for (ContentValues values : contents) {
				database.insert("contact_table", null, values);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Util.print(e.toString());
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Recursively adds one row per node and returns the number of person nodes in the subtree.
	 * Example: a department with two people and a sub-department holding one person. The
	 * sub-department returns 1, each person adds 1, so the department row gets childCount 3 and 3
	 * is returned upward. Person rows count themselves instead of storing childCount.
	 */
	private int getContactRow(Contacts contacts, List<ContentValues> contents) {
		ContentValues values = ContentValueUtil.getDataValues(contacts);
		int pCount = 0;
		List<Contacts> cList = contacts.getContactsList();
		if (cList != null) {
			for (Contacts con : cList) {
				pCount += getContactRow(con, contents);
			}
		}
		// Children have already become rows of their own above, so any nested contactsList entry
		// is dropped before the insert.
		values.remove("contactsList");
		if (CONTACTS_TYPE_PERSONAL.equals(contacts.getType())) {
			// 遇到用户即计数
			pCount++;
		} else {
			values.put("childCount", Integer.valueOf(pCount));
		}
		values.put("adType", Integer.valueOf(1));
		contents.add(values);
		return pCount;
	}

	/**
	 * Deletes every row. Both callers run it inside an open transaction, so a failed import rolls
	 * the delete back as well.
	 */
	protected void clearContacts(SQLiteDatabase database) {
		database.execSQL("delete from contact_table");
	}

	/**
	 * Matches the id whether or not the row is flagged isDelete. The lookup runs inside a read
	 * transaction, and the database is closed afterwards.
	 */
	public Contacts getContacts(String id) {
		DataBase helper = new DataBase(mContext);
		SQLiteDatabase database = helper.getReadableDatabase();
		database.beginTransaction();
		Contacts contacts = getContacts(id, database);
		database.setTransactionSuccessful();
		database.endTransaction();
		database.close();
		return contacts;
	}

	/**
	 * Like getContacts, but rows with isDelete other than 0 are treated as absent.
	 */
	public Contacts getContactsWithoutDelete(String id) {
		DataBase helper = new DataBase(mContext);
		SQLiteDatabase database = helper.getReadableDatabase();
		Contacts contacts = getContactsWithoutDelete(id, database);
		return contacts;
	}

	/**
	 * A blank id selects the root row, whose id is stored as ''. Null is returned when nothing
	 * matches; otherwise only the first matching row is mapped, and selectType is set to 1.
	 */
	private Contacts getContactsWithoutDelete(String id, SQLiteDatabase database) {
		Contacts contacts = new Contacts();
		// 默认id是根pid
		Cursor cursor;
		if (StringUtil.isBlank(id)) {
			cursor = database.query("contact_table", new String[] { "*" },
					"id=''" + " and isDelete=0", null, null, null, null);
		} else {
			cursor = database.query("contact_table", new String[] { "*" },
					"id = ?" + " and isDelete=0",
					new String[] { id }, null, null, null);
		}
		if (cursor.getCount() <= 0) {
			cursor.close();
			return null;
		}
		cursor.moveToFirst();
		contacts = (Contacts) ContentValueUtil.mapperData(Contacts.class, cursor);
		contacts.setSelectType(1);
		cursor.close();
		return contacts;
	}

	/**
	 * Same lookup as getContactsWithoutDelete without the isDelete filter; getContactsListByIds
	 * and getContacts(String) both go through it.
	 */
	private Contacts getContacts(String id, SQLiteDatabase database) {
		Contacts contacts = new Contacts();
		// 默认id是根pid
		Cursor cursor;
		if (StringUtil.isBlank(id)) {
			cursor = database.query("contact_table", new String[] { "*" },
					"id=''" , null, null, null, null);
		} else {
			cursor = database.query("contact_table", new String[] { "*" },
					"id = ?",
					new String[] { id }, null, null, null);
		}
		if (cursor.getCount() <= 0) {
			cursor.close();
			return null;
		}
		cursor.moveToFirst();
		contacts = (Contacts) ContentValueUtil.mapperData(Contacts.class, cursor);
		contacts.setSelectType(1);
		cursor.close();
		return contacts;
	}

	/**
	 * Returns null rather than an empty list when a parent has no live children; getNodes and
	 * getChildNodesById use that null as the leaf marker.
	 */
	public List<Contacts> getContactsListByPId(String id) {
		DataBase helper = new DataBase(mContext);
		SQLiteDatabase database = helper.getReadableDatabase();
		List<Contacts> contacts = getContactsListByPId(id, database);
		return contacts;
	}

	/**
	 * A blank parent id lists the top-level rows (pId '') but leaves out the root row itself (id
	 * ''), with no ordering. Any other parent is ordered by type descending, so person rows ("1")
	 * come before department rows ("0").
	 */
	private List<Contacts> getContactsListByPId(String id, SQLiteDatabase database) {
		List<Contacts> contacts = new ArrayList<Contacts>();
		Cursor cursor;
		if (StringUtil.isBlank(id)) {
			cursor = database.query("contact_table", new String[] { "*" },
					"pId=''" + " and id<>''" + " and isDelete=0", null, null, null, null);
		} else {
			cursor = database.query("contact_table", new String[] { "*" },
					"pId = ?" + " and id<>''" + " and isDelete=0",
					new String[] { id }, null, null, "type desc");
		}
		if (cursor.getCount() <= 0) {
			cursor.close();
			return null;
		}
		Contacts cont;
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			cont = (Contacts) ContentValueUtil.mapperData(Contacts.class, cursor);
			cont.setSelectType(1);
			contacts.add(cont);
		}
		cursor.close();
		return contacts;
	}

	/**
	 * Builds the whole subtree below id, one database query per node, inside a single read
	 * transaction.
	 */
	public List<Node> getTreeChildNodes(String id) {
		if (StringUtil.isBlank(id)) {
			id = "";
		}
		DataBase helper = new DataBase(mContext);
		SQLiteDatabase database = helper.getReadableDatabase();
		List<Node> nodes = null;
		database.beginTransaction();
		nodes = getNodes(id, database);
		database.setTransactionSuccessful();
		database.endTransaction();
		return nodes;
	}

	/**
	 * Depth-first: each child's own children are fetched by that child's id, and a node with no
	 * live children gets a null child list.
	 */
	private List<Node> getNodes(String id, SQLiteDatabase database) {
		List<Node> nodes = new ArrayList<Node>();
		List<Contacts> contactsList = getContactsListByPId(id, database);
		if (contactsList == null) {
			return null;
		}
		for (Contacts currentContacts : contactsList) {
			Node treeNode = contactToNode(currentContacts);

			String pId = currentContacts.getId();

			List<Node> childNodes = getNodes(pId, database);

			treeNode.setChild(childNodes);

			nodes.add(treeNode);
		}
		return nodes;
	}

	/**
	 * Returns null when the id has no live row, because contactToNode maps null to null.
	 */
	public Node getNodesById(String id) {
		Util.print("get contact node by id: " + id);
		Contacts currentContacts = getContactsWithoutDelete(id);
		Node treeNode = contactToNode(currentContacts);
		return treeNode;
	}

	/**
	 * Only one level: the returned nodes carry no child lists.
	 */
	public List<Node> getChildNodesById(String id) {
		Util.print("get contact node by pid: " + id);
		List<Node> nodes = null;
		List<Contacts> contactsList = getContactsListByPId(id);
		if (contactsList == null) {
			return null;
		}
		nodes = new ArrayList<Node>();
		for (Contacts currentContacts : contactsList) {
			Node treeNode = contactToNode(currentContacts);

			nodes.add(treeNode);
		}
		return nodes;
	}

	/**
	 * childCount comes from queryDatas, which opens its own database connection for each node and
	 * yields -1 if that query fails.
	 */
	private Node contactToNode(Contacts contacts) {
		if (contacts == null) {
			return null;
		}
		Node treeNode = new Node();
		treeNode.setName(contacts.getName());
		treeNode.setId(contacts.getId());
		treeNode.setJob(contacts.getJob());
		treeNode.setPhone(contacts.getIpPhone());
		treeNode.setImage(contacts.getPhotoUrl());
		treeNode.setType(contacts.getType());
		treeNode.setChildCount(queryDatas(contacts.getId()));
		treeNode.setContacts(contacts);
		return treeNode;
	}

	// 获取常用联系人（发的信息数+收到的消息数）
	public List<Contacts> getCommenContacts(int max) {
		// 统计共有多少人，取前max个
		List<Contacts> contacts;
		// Ids from received messages come first, ordered by count; recipients not already in the
		// list are then appended. Each query is limited to max, so the list can hold up to 2*max
		// ids. With max 20, that is 20 senders plus up to 20 new recipients, at most 40 before
		// lookup.
		List<String> commenContacts = new ArrayList<String>();
		try {
			DataBase helper = new DataBase(mContext);
			SQLiteDatabase database = helper.getReadableDatabase();
			String currUserId = PrefName.getCurrUserId();

			// 计算接受的消息信息
			Cursor countcursor = database
					.rawQuery(
							"select count(*) as count,senderId from message_table "
									+ "where ownerId = ? and senderId <> ? and senderId <> \"system\" group by senderId "
									+ "order by count DESC limit ?",
							new String[] { currUserId, currUserId, Integer.valueOf(max).toString() });
			// Counts messages stored for the current user that came from someone other than the
			// user or "system", busiest senders first.
			if (countcursor.getCount() > 0) {
				countcursor.moveToFirst();
				while (!countcursor.isAfterLast()) {
					// Column 1 is senderId; column 0 is the count.
					String userId = countcursor.getString(1);
					commenContacts.add(userId);
					countcursor.moveToNext();
				}
				countcursor.close();
			}
			// 统计发送的消息信息
			countcursor = database
					.rawQuery(
							"select count(*) as count,recipients from message_table "
									+ "where ownerId = ? and recipients <> ? and senderId <> \"system\" group by recipients "
									+ "order by count DESC limit ?",
							new String[] { currUserId, currUserId, Integer.valueOf(max).toString() });
			if (countcursor.getCount() > 0) {
				countcursor.moveToFirst();
				while (!countcursor.isAfterLast()) {
					// Each distinct recipients value counts as one id. Values that match no
					// contact row are dropped later by getContactsListByIds.
					String userId = countcursor.getString(1);
					if (!commenContacts.contains(userId)) {
						commenContacts.add(userId);
					}
					countcursor.moveToNext();
				}
				countcursor.close();
			}

			// 转换成联系人
			contacts = getContactsListByIds(commenContacts);
		} catch (Exception e) {
			// Any exception, including a database error, yields null instead of a partial list.
			contacts = null;
		}
		return contacts;
	}
	
	/**
	 * Merge commen contact and message favorite contacts.
	 * @param commen commen contacts.
	 * @param msgFav favorite contacts.
	 */
	protected void mergCommContact(List<Contacts> commen, List<Contacts> msgFav) { 
		// Appends the msgFav entries whose id is not already in commen and keeps commen's entries
		// first. commen is changed in place and must be non-null; a null msgFav leaves it
		// unchanged. Duplicates inside msgFav are not checked against each other.
		List<Contacts> tempToAdd = new ArrayList<Contacts>();
		if (msgFav != null) {
			for (Contacts cont : msgFav) {
				boolean isContain = false;
				for (Contacts cont2 : commen) {
					if (cont.getId().equals(cont2.getId())) {
						isContain = true;
						break;
					}
				}
				if (!isContain) {
					tempToAdd.add(cont);
				}
			}
		}
		
		commen.addAll(tempToAdd);
	}

	/**
	 * Keeps the order of ids and silently drops ids with no row. Lookups ignore isDelete, so
	 * flagged rows are returned too.
	 */
	public List<Contacts> getContactsListByIds(List<String> ids) {
		if (ids == null) {
			return null;
		}
		DataBase helper = new DataBase(mContext);
		SQLiteDatabase database = helper.getReadableDatabase();
		List<Contacts> ll = new ArrayList<Contacts>();
		database.beginTransaction();
		for (String id : ids) {
			Contacts contacts = getContacts(id, database);
			if (contacts != null) {
				ll.add(contacts);
			}
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		return ll;
	}


	/**
	 * Splits on ';' or ','. For example, "138;139,140" becomes three numbers. An empty piece, as
	 * in "a;;b", is looked up as a blank mobile number.
	 */
	public List<Contacts> getContactsListByMobileNum(String ids) {
		if (StringUtil.isBlank(ids)) {
			return null;
		}
		String[] idStrs = ids.split("[;,]");
		List<String> idList = new ArrayList<String>();
		for (String s : idStrs) {
			idList.add(s);
		}
		return getContactsListByMobileNum(idList);
	}

	/**
	 * Each number contributes at most its first matching row, in the order the numbers were given.
	 */
	public List<Contacts> getContactsListByMobileNum(List<String> ids) {
		if (ids == null) {
			return null;
		}
		DataBase helper = new DataBase(mContext);
		SQLiteDatabase database = helper.getReadableDatabase();
		List<Contacts> ll = new ArrayList<Contacts>();
		database.beginTransaction();
		for (String num : ids) {
			Contacts contacts = getContactsByNum(num, database);
			if (contacts != null) {
				ll.add(contacts);
			}
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		return ll;
	}

	private Contacts getContactsByNum(String num, SQLiteDatabase database) {
		Contacts contacts = new Contacts();
		Cursor cursor;
		if (StringUtil.isBlank(num)) {
			cursor = database.query("contact_table", new String[] { "*" },
					"mobileNumber =''", null, null, null, null);
		} else {
			cursor = database.query("contact_table", new String[] { "*" },
					"mobileNumber = ?",
					new String[] { num }, null, null, null);
		}
		if (cursor.getCount() <= 0) {
			cursor.close();
			return null;
		}
		cursor.moveToFirst();
		contacts = (Contacts) ContentValueUtil.mapperData(Contacts.class, cursor);
		contacts.setSelectType(1);
		cursor.close();
		return contacts;
	}

	/**
	 * Same splitting as getContactsListByMobileNum: "u1,u2;u3" becomes [u1, u2, u3].
	 */
	public List<Contacts> getContactsListByIds(String ids) {
		if (StringUtil.isBlank(ids)) {
			return null;
		}
		String[] idStrs = ids.split("[;,]");
		List<String> idList = new ArrayList<String>();
		for (String s : idStrs) {
			idList.add(s);
		}
		return getContactsListByIds(idList);
	}

	/**
	 * A null id is turned into a blank one by null2blank. Returns null when no row matches;
	 * isDelete is not checked.
	 */
	public String getUserImageUrl(String id) {
		DataBase helper = new DataBase(mContext);
		SQLiteDatabase db = helper.getReadableDatabase();

		String sql = "select photoUrl from contact_table where id=?";
		Cursor cursor = db.rawQuery(sql, new String[] { StringUtil.null2blank(id) });
		String s = null;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			s = cursor.getString(cursor.getColumnIndex("photoUrl"));
		}
		cursor.close();
		return s;
	}

	/**
	 * Returns null for a blank id. It returns a blank string, not null, when no row matches, and
	 * getNamesByIds treats that as no name. The column is name under Chinese and enName otherwise.
	 */
	public String getNameById(String id) {
		String s = null;
		if (StringUtil.isBlank(id)) {
			return s;
		}
		s = new String();
		DataBase helper = new DataBase(mContext);
		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor cursor = db.rawQuery("select * from contact_table where id=?", new String[] { id });
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			if (LanguageSetting.isCurrentChinese()) {
				s = cursor.getString(cursor.getColumnIndex("name"));
			} else {
				s = cursor.getString(cursor.getColumnIndex("enName"));
			}
		}
		cursor.close();
		return s;
	}

	public static CharSequence getJobStr(Contacts cont) {
		if (cont == null) {
			return null;
		}
		String dept = cont.getDept();
		String job = cont.getJob();
		return getJobStr(dept, job);
	}

	/**
	 * Splits dept on '=', ',' or '-', then walks the parts from last to first and keeps the
	 * odd-indexed non-blank ones before appending job. Example: "1=Sales,2=East" splits to [1,
	 * Sales, 2, East]; i=3 gives "East" and i=1 gives "Sales", so the result is "East Sales "
	 * followed by job.
	 */
	public static CharSequence getJobStr(String dept, String job) {
		if (dept == null || job == null) {
			return null;
		}
		String regex = "[=,-]";
		String[] str = dept.split(regex);
		StringBuilder b = new StringBuilder();
		for (int i = str.length - 1; i >= 0; i--) {
			if (i % 2 == 1 && StringUtil.isNotBlank(str[i])) {
				b.append(str[i].trim()).append(" ");
			}
		}
		b.append(job);
		return b.toString();
	}

	/**
	 * Returns an empty list, not null, when the table is empty.
	 */
	public List<Contacts> getPersonalContactsList() {
		DataBase helper = new DataBase(mContext);
		SQLiteDatabase database = helper.getReadableDatabase();
		List<Contacts> personals = new ArrayList<Contacts>();
		Cursor cursor = database.query("personal_contact_table", new String[] { "*" },
				null, null, null, null, null);
		if (cursor.getCount() <= 0) {
			cursor.close();
			return personals;
		}
		Contacts contacts;
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			contacts = (Contacts) ContentValueUtil.mapperData(Contacts.class, cursor);
			contacts.setSelectType(1);
			Util.print(contacts.getName());
			personals.add(contacts);
		}
		cursor.close();
		return personals;
	}

	/**
	 * An entry is skipped when a row with the same name and mobile number already exists, so
	 * repeated imports add nothing twice. personalContacts must be non-null.
	 */
	public void savePerContacts(List<Contacts> personalContacts) {
		DataBase helper = new DataBase(mContext);
		SQLiteDatabase database = helper.getReadableDatabase();
		database.beginTransaction();
		ContentValues values = new ContentValues();
		for (Contacts contacts : personalContacts) {
			if (!isPersoanlImported(database, contacts)) {
				values = ContentValueUtil.getDataValues(contacts);
				database.insert("personal_contact_table",
						null, values);
			}
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	/**
	 * A null name or number is compared as a blank value.
	 */
	private boolean isPersoanlImported(SQLiteDatabase database, Contacts contacts) {
		Cursor cursor = database.query("personal_contact_table", new String[] { "*" },
				"name = ? and mobileNumber = ?",
				new String[] { StringUtil.null2blank(contacts.getName()),
						StringUtil.null2blank(contacts.getMobileNumber()) },
				null, null, null);
		boolean isExist = cursor.getCount() > 0;
		cursor.close();
		return isExist;
	}

	/**
	 * Splits on ';' only, replaces each id with its name when one is found and keeps the raw id
	 * otherwise, then joins with "; " and cuts the last separator. Example: "u1;u2", where only u1
	 * has the name NameA, gives "NameA; u2".
	 */
	public String getNamesByIds(String idString) {
		if (StringUtil.isBlank(idString)) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		String[] ids;
		String name;
		ids = idString.split(";");
		for (String id : ids) {
			name = getNameById(id);
			if (!StringUtil.isBlank(name)) {
				id = name;
			}
			sb.append(id);
			sb.append("; ");
		}
		return sb.toString().substring(0, sb.length() - 2);
	}

	public void deletePersonalContact(Contacts delete) {
		DataBase helper = new DataBase(mContext);
		SQLiteDatabase database = helper.getReadableDatabase();
		database.delete("personal_contact_table", "personalId = ?",
				new String[] { delete.getPersonalId() });
	}

	/**
	 * Matches person rows that are not deleted and excludes the current user. The six placeholders
	 * must match the six ? in both language branches. '%' or '_' typed by the user also act as
	 * LIKE wildcards.
	 */
	public List<Contacts> searchContacts(String searchString) {
		final List<Contacts> cts = new ArrayList<Contacts>();
		final String wildSign = "%";
		DataBase helper = new DataBase(mContext);
		SQLiteDatabase db = helper.getReadableDatabase();
		String[] params = new String[6];
		// Attention search param amount!!!
		for (int i = 0; i < params.length; i++) {
			params[i] = wildSign + searchString + wildSign;
		}
		if (db != null) {
			String sql = "select * from contact_table where type=\"1\" and isDelete=0 and (ipPhone like ? or mobileNumber like ?" +
					" or homePhone like ? or pinyin like ? or ";
			if (LanguageSetting.isCurrentChinese()) {
				sql += "name like ? or job like ?)";
			} else {
				sql += "enName like ? or enJob like ?)";
			}
			Cursor cursor = db.rawQuery(sql, params);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Contacts contact = (Contacts) ContentValueUtil.mapperData(Contacts.class, cursor);
					contact.setSelectType(1);
					if (!isCurrentUer(contact)) {
						cts.add(contact);
					}
					cursor.moveToNext();
				}
			}
			try {
				cursor.close();
			} catch (Exception e) {

			}
		}
        // A search for exactly "老板" also appends the row with id demo.boss through getContacts,
        // which ignores isDelete and the current-user check.
        if ("老板".equals(searchString)) {
            Contacts laoban = getContacts("demo.boss");
            if (laoban != null) {
                cts.add(laoban);
            }
        }
		// Sorts the list in place with ContactsSearchComparator, keyed on the search text.
		List<Contacts> sortCts = sortContacts(cts, searchString);
		return sortCts;
	}

	/**
	 * The contact's id must be non-null.
	 */
	private boolean isCurrentUer(Contacts contact) {
		return contact.getId().equals(PrefName.getCurrUserId());
	}

	private List<Contacts> sortContacts(List<Contacts> cts, String searchStr) {
		Comparator<Contacts> comparator = new ContactsSearchComparator(searchStr);
		Collections.sort(cts, comparator);
		return cts;
	}

	/**
	 * Returns every row with favorite=1, flagged isDelete or not, or an empty list.
	 */
	private List<Contacts> getFavoriteFromContacts() {
		List<Contacts> cts = new ArrayList<Contacts>();
		DataBase helper = new DataBase(mContext);
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db != null) {
			Cursor cursor = db.rawQuery("select * from contact_table where favorite=1", null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Contacts contacts = (Contacts) ContentValueUtil.mapperData(Contacts.class, cursor);
					contacts.setSelectType(1);
					cts.add(contacts);
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
		return cts;
	}
	
	/**
	 * Recomputes the frequent-contact list on every call, which runs both grouped message queries
	 * each time.
	 */
	public boolean isMsgFavorite(String id) {
		boolean isFav = false;
		if (id != null) {
			List<Contacts> favContacts = getCommenContacts(MAX_FAVORITE_COUNT);
			for (Contacts contacts : favContacts) {
				if (id.equals(contacts.getId())) {
					isFav = true;
					break;
				}
			}
		}
		return isFav;
	}

	/**
	 * Passed as max to getCommenContacts, so up to 20 senders plus 20 recipients.
	 */
	private static final int MAX_FAVORITE_COUNT = 20;

	/**
	 * The listener is stored before the thread starts. Whatever happens in the try block,
	 * getContactData and saveFinish still run afterwards, so the listener is always called. All
	 * files are written under one transaction.
	 */
	public void updateContacts(final String token, final String lang,
			ContactsUpdated contactsUpdated) {
		mContactsUpdated = contactsUpdated;

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				long timeTestStart = System.currentTimeMillis();
				List<String> contactDatas = new ArrayList<String>();
					try {
						Util.print("开始下载通讯录zip文件");
						// downFile returns the local path of the downloaded zip. The URL carries
						// the token and language as query parameters.
						String zipFile = HttpRequest.downFile(PrefName
								.getServerUrl() + "/helper/contacts/getCacheFile?token="+token+"&lang="+lang);
						Util.print("下载通讯录zip文件完成");
						// The unpack folder is emptied first so files left by an earlier download
						// are not imported again.
						File fileP = new File(FileUtil.getCacheFilePath()+"/contact/");
						FileUtil.deleteDir(fileP);
						ZipUtils.upZipFile(new File(zipFile), fileP.getPath());
						// True only for the first file, so the table is cleared once and later
						// files append to it.
						boolean isDelet = true;
						Util.print("通讯录写入本地数据库");
						SQLiteDatabase db = new DataBase(mContext).getWritableDatabase();
						db.beginTransaction();
						// File.listFiles gives no guaranteed order, so department and person files
						// may be written in either order.
						for (File file : fileP.listFiles()) {
							List<ContentValues> contents = getFromAssetsValues(file);

							saveDatasValues(contents, isDelet, db);
							isDelet = false;
						}
						db.setTransactionSuccessful();
						db.endTransaction();
						db.close();
						Util.print("通讯录本地数据库写入完成");

						// Drops the in-memory cache so later reads see the new rows.
						ContactsCache.getInstance().clearCache();

						// Reached only after the commit above; an exception earlier skips it.
						ContactDataUpdate.setContactsDownload();
					} catch (Exception e) {
						e.printStackTrace();
					}
				long timeTestEnd = System.currentTimeMillis();
				Util.print("runing time:" + (timeTestEnd - timeTestStart));
				Util.print("runing time object:  " + contactDatas.size());
				// Reads the current user's row from the refreshed table even when the import
				// failed.
				getContactData();
				handler.post(new Runnable() {
					@Override
					public void run() {
						saveFinish();
					}
				});
			}
		});
		thread.start();

	}
	
	/**
	 * usersex becomes 0 or 1 for sex "0" or "1" and 2 when sex is blank; any other value leaves
	 * the stored preference unchanged. Phone preferences are written only when the field is
	 * non-blank.
	 */
	private void getContactData() {
		Contacts cont = ContactDataUpdate.getInstance().getContacts(PrefName.getCurrUserId());
		if (cont != null) {
			if (StringUtil.isNotBlank(cont.getSex())) {
				if ("0".equals(cont.getSex())) {
					MyApplication.getPref().edit().putInt("usersex", 0).commit();
				} else if ("1".equals(cont.getSex())) {
					MyApplication.getPref().edit().putInt("usersex", 1).commit();
				}
			} else {
				MyApplication.getPref().edit().putInt("usersex", 2).commit();
			}
			if (StringUtil.isNotBlank(cont.getIpPhone())) {
				MyApplication.getPref().edit().putString("telemobilenumber", cont.getIpPhone()).commit();
			}
			if (StringUtil.isNotBlank(cont.getHomePhone())) {
				MyApplication.getPref().edit().putString("worknumber", cont.getHomePhone()).commit();
			}
		}
	}
	
	/**
	 * A file whose name contains "department" uses the line format id;name;pId;enName; every other
	 * file is read as person lines. Any read or parse exception discards the file and returns
	 * null.
	 */
	public List<ContentValues> getFromAssetsValues(File file) {
		List<ContentValues> values = null;
		try {
			FileInputStream fis = new FileInputStream(file);
			InputStreamReader inputreader = new InputStreamReader(fis, "utf8");
			BufferedReader bufReader = new BufferedReader(inputreader);
			String line;

			boolean isdepartment = file.getName().contains("department");
			values = new ArrayList<ContentValues>();
			String enName = "";
			String enJob = "";
			String isDelete = "0";
			String isAdmin = "0";
			String jobType = "";
			while ((line = bufReader.readLine()) != null) {
				ContentValues value = new ContentValues();
				// Reset per line so optional fields from one line never carry over to the next.
				enName = ""; enJob = ""; isDelete = "0"; isAdmin = "0"; jobType = "";
				// The limit of -1 keeps trailing empty fields: "d1;Sales;;" gives four fields,
				// where the default split would give two.
				String[] strs = line.split(";", -1);
				if (isdepartment) {
					try {
						// enName is optional for departments and stays blank when the fourth field
						// is missing.
						enName = strs[3];
					} catch (Exception e) {

					}
					value.put("id", strs[0]);
					// Without a third field the row is stored with no pId at all. A line with
					// fewer than two fields throws on strs[1], and the outer catch then drops the
					// whole file.
					if (strs.length > 2) {
					value.put("pId", strs[2]);
					}
					value.put("name", strs[1]);
					value.put("type", CONTACTS_TYPE_DEPT);
					value.put("selected", "0");
					value.put("focus", "0");
					value.put("childCount", "0");
					value.put("adType", "1");
					value.put("enName", enName);
				} else {
					// Person lines are
					// id;name;photoUrl;ipPhone;mobileNumber;homePhone;email;job;dept;jobType;isAdmin;isDelete;enName;enJob;sex;loginEmail.
					// Fields 9 to 15 are optional: a line without them gets the defaults above.
					try {
						jobType = strs[9];
						isAdmin = strs[10];
						isDelete = strs[11];
						enName = strs[12];
						enJob = strs[13];
					} catch (Exception e) {

					}
					// Lines with fewer than nine fields are skipped, because field 8 is needed for
					// both pId and dept.
					if (strs.length < 9) {
						continue;
					}
					value.put("id", strs[0]);
					// The person's parent id is the same value as the dept field.
					value.put("pId", strs[8]);
					value.put("ipPhone", strs[3]);
					value.put("mobileNumber", strs[4]);
					value.put("email", strs[6]);
					value.put("name", strs[1]);
					value.put("job", strs[7]);
					value.put("dept", strs[8]);
					value.put("photoUrl", strs[2]);
					value.put("type", CONTACTS_TYPE_PERSONAL);
					value.put("selected", "0");
					value.put("homePhone", strs[5]);
					value.put("focus", "0");
					value.put("childCount", "0");
					value.put("adType", "1");
					value.put("jobType", jobType);
					value.put("isAdmin", isAdmin);
					value.put("isDelete", isDelete);
					value.put("enName", enName);
					value.put("enJob", enJob);
					// Derived from the name so searchContacts can match on pinyin.
					value.put("pinyin", StringUtil.getPingYin(strs[1]));
					// sex and loginEmail default to blank when the line ends earlier.
					value.put("sex", strs.length > 14 ? strs[14] : "");
					value.put("loginEmail", strs.length > 15 ? strs[15] : "");
				}
				values.add(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A partly read file is discarded rather than returned.
			values = null;
		}
		return values;
	}

	/**
	 * clearContacts runs before the loop, so a null contents list still empties the table when
	 * isDelet is true. The loop's NullPointerException is then caught and logged without aborting
	 * the caller's transaction.
	 */
	public void saveDatasValues(List<ContentValues> contents, boolean isDelet,
			SQLiteDatabase database) {
		try {
			if (isDelet) {
				clearContacts(database);
			}
			for (ContentValues values : contents) {
				database.insert("contact_table", null, values);
			}
		} catch (Exception e) {
			Util.print(e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Counts live person rows whose pId ends with the given id, because of the leading '%' in the
	 * pattern. For "12" this also counts pId "312". A blank id counts every live person row, and
	 * an SQLiteException returns -1.
	 */
	public int queryDatas(String pId) {
		int count = 0;
		SQLiteDatabase db = new DataBase(mContext)
				.getReadableDatabase();
		db.beginTransaction();
		Cursor cursor = null;
		try {
			String sql;
			if (StringUtil.isNotBlank(pId)) {
				String wild = "%";
				sql = "select count(*) as idCount from contact_table where type='1' "
						+ " and  pId like ?"
						+ " and isDelete=0";
				cursor = db.rawQuery(sql, new String[] { wild + pId });
			} else {
				sql = "select count(*) as idCount from contact_table where type='1'"
						+ " and isDelete=0";
				cursor = db.rawQuery(sql, null);
			}
			// count(*) always returns exactly one row, so the cursor has a value to read even when
			// nothing matches.
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				count = cursor.getInt(0);
			}
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			e.printStackTrace();
			return -1;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.endTransaction();
			db.close();
		}
		return count;
	}

	/**
	 * Overwrites photoUrl for the matching id; an unknown id changes nothing.
	 */
	public void updateWebUrl(String url, String userId) {
		SQLiteDatabase db = new DataBase(mContext)
				.getWritableDatabase();
		String sql = "update contact_table set photoUrl=? where id=?";
		db.beginTransaction();
		db.execSQL(sql, new Object[] { url, userId });
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	/**
	 * Nested holder whose initialisation builds the single instance from the application context.
	 */
	private static class ContactDataUpdateHolder {
		private final static ContactDataUpdate INSTANCE = new ContactDataUpdate(
				MyApplication.getContext());
	}

	/**
	 * Called on the main thread when a refresh ends, whether it succeeded or failed.
	 */
	public interface ContactsUpdated {
		public void updated();
	}

	/**
	 * Holds the device's own contacts, sorted and split under letter headers, for
	 * getAllLocalContact.
	 */
	public static class ContactsListCache {

		private ContactsLists contactsLists = new ContactsLists();

		private ContactsListCache() {
		}

		public ContactsLists getContactsLists() {
			return contactsLists;
		}

		/**
		 * Loads on a new thread, then posts onInitFinish to the main thread when a callback was
		 * given.
		 */
		public void initCache(final OnInitContactsFinish onInitContactsFinish) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					initLocalLists();
					if (onInitContactsFinish != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								onInitContactsFinish.onInitFinish();
							}
						});
					}
				}
			});
			thread.start();
		}

		/**
		 * Replaces the stored list each time; a null source list stores null.
		 */
		public void initLocalLists() {
			contactsLists.setLocalContacts(sortDataByKey(PhoneContact
					.getPersonalContactWithNumber()));
		}

		/**
		 * Changes the passed list in place. It adds 26 header rows (type 1), sorts everything by
		 * sort_key, then removes every header followed by another header or by nothing. Example:
		 * with contacts only under B, the sorted list starts A, B, then the B contacts. A is
		 * removed because B follows it, and Z is removed because it comes last.
		 */
		private List<PersonalContactData> sortDataByKey(List<PersonalContactData> datas) {
			if (datas == null) {
				return null;
			}
			datas = addABC2Data(datas);
			ContactComparator cmp = new ContactComparator();
			Collections.sort(datas, cmp); // 对源数据做排序，先且按照字母排
			
			// 去掉后面紧跟另一个字母标题或位于末尾的字母标题
			for (int i = 0; i < datas.size(); i++) {
				boolean nextIsHeaderOrEnd = false;
				if (i + 1 < datas.size()) {
					nextIsHeaderOrEnd |= datas.get(i + 1).getType() == 1;
				}
				nextIsHeaderOrEnd |= i + 1 == datas.size();
				if (datas.get(i).getType() == 1 && nextIsHeaderOrEnd) {
					datas.remove(i);
					// Steps back so the element that moved into index i is checked on the next
					// pass.
					i -= 1;
				}
			}
			return datas;
		}

		/**
		 * Adds one header row for each letter from 'A' to 'Z' inclusive, 26 in all.
		 */
		private List<PersonalContactData> addABC2Data(List<PersonalContactData> datas) {
			for (int i = 'A'; i < 'Z' + 1; i++) {
				PersonalContactData perData = new PersonalContactData();
				perData.setSort_key(String.valueOf((char)i));
				perData.setDisplay_name_alt(String.valueOf((char)i));
				perData.setType(1);
				datas.add(perData);
			}

			return datas;
		}

		/**
		 * Orders by sort_key with a Chinese-locale Collator. When either key is null the two items
		 * compare as equal.
		 */
		public class ContactComparator implements Comparator<PersonalContactData> {
			public int compare(PersonalContactData lhs, PersonalContactData rhs) {
				int min = 0;
				String user0 = lhs.getSort_key();
				String user1 = rhs.getSort_key();
				if (user0 != null && user1 != null) {
					Collator myCollator = Collator.getInstance(Locale.CHINA);
					if (myCollator.compare(user0, user1) < 0)
						min = -1;
					else if (myCollator.compare(user0, user1) > 0)
						min = 1;
					else
						min = 0;
				}
				return min;
			}
		}

		public interface OnInitContactsFinish {
			public void onInitFinish();
			public void onInitFailed();
		}
	}
	
	/**
	 * Push listener: updated after a pushed full refresh, photoUpdate with the user id and new
	 * photo path.
	 */
	public static interface ContactsUpdatedPushed {
		public void updated();
		public void photoUpdate(String userId, String url);
	}
	
	/**
	 * Order is mobile, home, then IP phone, with blank numbers left out. A null contact gives
	 * null, and a contact with no numbers gives an empty array.
	 */
	public static String[] getValidNumbers(Contacts contact) {
		if (contact == null) {
			return null;
		}
		List<String> phoneNumbers = new ArrayList<String>();
		if (StringUtil.isNotBlank(contact.getMobileNumber())) {
			phoneNumbers.add(contact.getMobileNumber());
		}
		if (StringUtil.isNotBlank(contact.getHomePhone())) {
			phoneNumbers.add(contact.getHomePhone());
		}
		if (StringUtil.isNotBlank(contact.getIpPhone())) {
			phoneNumbers.add(contact.getIpPhone());
		}
		
		return phoneNumbers.toArray(new String[]{});
	}
	
	// 号码类型：0 IP电话，1 手机，2 座机
	public static Integer[] getValidNumberTypes(Contacts contact) {
		// Same order as getValidNumbers, so index i in both arrays refers to the same number. A
		// null contact gives an empty array here rather than null.
		List<Integer> types = new ArrayList<Integer>();
		if (contact != null) {
			if (StringUtil.isNotBlank(contact.getMobileNumber())) {
				types.add(1);
			}
			if (StringUtil.isNotBlank(contact.getHomePhone())) {
				types.add(2);
			}
			if (StringUtil.isNotBlank(contact.getIpPhone())) {
				types.add(0);
			}
			
		}
		return types.toArray(new Integer[]{});
	}
	
	/**
	 * contacts must be non-null; an unknown type code falls back to the mobile number.
	 */
	public static String getNumberByType(Contacts contacts, int numberType) {
		String number;
		switch (numberType) {
		case 1:
			number = contacts.getMobileNumber();
			break;
		case 0:
			number = contacts.getIpPhone();
			break;
		case 2:
			number = contacts.getHomePhone();
			break;
		default:
			number = contacts.getMobileNumber();
			break;
		}
		return number;
	}
	
	/**
	 * Keeps typeUrged when it has a number; otherwise tries mobile, then landline, then IP phone.
	 * Example: typeUrged 0 with a blank IP phone, blank mobile and home "123" returns 2. With no
	 * numbers at all, typeUrged is returned unchanged.
	 */
	public static int checkNumberType(Contacts contacts, int typeUrged) {
		int type = typeUrged;
		if (!isValidNumbertype(contacts, typeUrged)) {
			if (isValidNumbertype(contacts, 1)) {
				type = 1;
			} else if (isValidNumbertype(contacts, 2)) {
				type = 2;
			} else if (isValidNumbertype(contacts, 0)) {
				type = 0;
			}
		}
		return type;
	}
	
	private static boolean isValidNumbertype(Contacts contacts, int typeUrged) {
		return !StringUtil.isBlank(getNumberByType(contacts, typeUrged));
	}
	
	/**
	 * False for a null contact, since getValidNumberTypes then returns an empty array.
	 */
	public static boolean hasNumber(Contacts contacts) {
		return getValidNumberTypes(contacts).length != 0;
	}

	public List<Contacts> getAdminContact() {
		List<Contacts> cts = new ArrayList<Contacts>();
		DataBase helper = new DataBase(mContext);
		SQLiteDatabase db = helper.getReadableDatabase();
		db.beginTransaction(); // 手动设置开始事务
		if (db != null) {
			// Admins are rows whose isAdmin text is 'admin', not deleted, with jobType 1.
			Cursor cursor = db.rawQuery("select * from contact_table where isAdmin='admin' and isDelete=0 and jobType=1", null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Contacts contacts = (Contacts) ContentValueUtil
							.mapperData(Contacts.class, cursor);
					cts.add(contacts);
					cursor.moveToNext();
				}
			}
			try {
				cursor.close();
			} catch (Exception e) {

			}
			db.setTransactionSuccessful();
			db.endTransaction(); // 处理完成
			db.close();
		}
		return cts;
	}
	
	/**
	 * Only one push listener at a time; each setOnContactUpdatePushed call replaces the previous
	 * one.
	 */
	private ContactsUpdatedPushed mContactsUpdatedPushed;
	
	public void setOnContactUpdatePushed(ContactsUpdatedPushed contactsUpdatedPushed) {
		mContactsUpdatedPushed = contactsUpdatedPushed;
	}	
	
	/**
	 * content is JSON with an int "type". Type 1 re-runs the full refresh, and type 2 stores a new
	 * photo path for one user. Malformed JSON, a missing type or any other type value is ignored.
	 */
	public void gotCtrlMsg(String content) {
		try {
			JSONObject contentJson = new JSONObject(content);
			
			final int type = contentJson.getInt("type");
			switch (type) {
			case 1:
				// This replaces mContactsUpdated, so a refresh already in progress will also
				// report to this listener.
				updateContacts(new ContactsUpdated() {
					@Override
					public void updated() {
						ContactsCache.getInstance().clearCache();
						if (mContactsUpdatedPushed != null) {
							mContactsUpdatedPushed.updated();
						}
						Util.print("通讯录更新完成，刷新界面");
					}
				});
				Util.print("收到通讯录变更推送，开始更新通讯录");
				break;
			case 2:
				try {
					String userId = contentJson.getString("userId");
					String url = contentJson.getString("path");
					// If the user is not in ContactsCache, co is null and the next line throws.
					// The inner catch then skips the database update and the listener.
					Contacts co = ContactsCache.getInstance().getContactsByUserId(userId);
					// The old path is read before the update and is used only in the log line.
					String oldPath = co.getPhotoUrl();
					updateWebUrl(url, userId);
					Util.print("收到头像变更推送：" + userId + "---" + url);
					if (mContactsUpdatedPushed != null) {
						mContactsUpdatedPushed.photoUpdate(userId, url);
					}
					ContactsCache.getInstance().removeCacheByUserId(userId);
					Util.print("删除历史头像缓存：" + PrefName.getServerUrl() + oldPath);
				} catch (Exception e) {

				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * True only after a zip import has committed. LogOff clears it with the table.
	 */
	public static boolean isContactsDownload() {
		// Defaults to false until an import has committed.
		return MyApplication.getPref().getBoolean(CONTACT_HAS_DOWNLOAD_SIGN, false);
	}
	
	public static void setContactsDownload() {
		MyApplication.getPref().edit().putBoolean(CONTACT_HAS_DOWNLOAD_SIGN, true).commit();
	}

	/**
	 * Returns every live person row, or an empty list when there are none.
	 */
	public List<Contacts> getContactsPeoples() {
		DataBase helper = new DataBase(mContext);
		SQLiteDatabase database = helper.getReadableDatabase();
		database.beginTransaction();// 手动设置开始事务
		List<Contacts> cs = new ArrayList<Contacts>();
		Cursor cursor = database.query("contact_table", new String[] { "*" },
				 "type = ?" + " and isDelete=0",
				new String[] { "1" }, null, null, null);
		if (cursor.getCount() <= 0) {
		} else{
			Contacts cont;
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				cont = (Contacts) ContentValueUtil.mapperData(Contacts.class, cursor);
				cont.setSelectType(1);
				cs.add(cont);
			}
		}
		cursor.close();
		database.setTransactionSuccessful();
		database.endTransaction(); // 处理完成
		database.close();
		return cs;
	}

}
