/*
 * Tests PhoneContact's public calls against a small SQLite-backed ContentProvider registered under
 * the contacts authority. The provider uses each URI's last path segment as the table name, so
 * raw_contacts and data URIs hit the two tables made in onCreate. Queries, inserts, updates and
 * deletes go straight to SQLite. setUp registers a fresh provider for every test; person() adds a
 * raw contact with its phone and mail rows, and count() counts rows in a table under a where
 * clause.
 */
package com.zallevan.officehelper.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.model.PersonalContactData;
import com.zallevan.officehelper.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** PhoneContact's public calls on the phone's contacts provider (a small in-memory one here). */
@RunWith(RobolectricTestRunner.class)
public class PhoneContactTest {

	/** The two tables of the contacts provider that PhoneContact reads and writes, with their column names. */
	public static class ContactsProvider extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// create(null) opens an in-memory database that exists only as long as this provider.
			db = SQLiteDatabase.create(null);
			db.execSQL("create table raw_contacts(_id integer primary key, deleted int default 0, display_name_alt text, sort_key text)");
			StringBuilder data = new StringBuilder("create table data(_id integer primary key, raw_contact_id int, mimetype text");
			// Adds the generic columns data1 to data15 to the data table; the photo check below
			// reads data15.
			for (int i = 1; i <= 15; i++) {
				data.append(", data").append(i);
			}
			db.execSQL(data.append(")").toString());
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return db.query(uri.getLastPathSegment(), projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// SQLiteDatabase.insert with no values and no null-column hack inserts nothing, so an
			// empty insert gets deleted=0 and still creates a row.
			if (values.size() == 0) {
				values.put("deleted", 0);
			}
			// The new row id is appended to the URI so callers can read it back with parseId.
			return ContentUris.withAppendedId(uri, db.insert(uri.getLastPathSegment(), null, values));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return db.delete(uri.getLastPathSegment(), selection, args);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return db.update(uri.getLastPathSegment(), values, selection, args);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	private ContactsProvider provider;

	@Before
	public void setUp() {
		// Registering under ContactsContract.AUTHORITY makes resolver calls for the contacts URIs
		// reach this provider.
		provider = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
	}

	/** Writing the company card twice leaves one card, with its name, numbers, mail, web, note (with the version) and photo. */
	@Test
	public void writesTheCompanyCardOnce() {
		// Called twice: one raw contact and seven data rows afterwards show the second call did
		// not add a second card.
		PhoneContact.insertOrUpdateVirsicalContact();
		PhoneContact.insertOrUpdateVirsicalContact();
		assertEquals(1, count("raw_contacts", null));
		// The note is the remark string, a newline, then the app version in brackets; quotes are
		// doubled for the SQL literal below.
		String note = RuntimeEnvironment.getApplication().getString(R.string.virsical_remark) + "\n[" + Util.getVersion() + "]";
		assertEquals(7, count("data", null));
		assertEquals(1, count("data", "mimetype='vnd.android.cursor.item/note' and data1='" + note.replace("'", "''") + "'"));
		assertEquals(2, count("data", "mimetype='vnd.android.cursor.item/phone_v2'"));
		// The photo row must carry a non-empty blob in data15.
		assertEquals(1, count("data", "mimetype='vnd.android.cursor.item/photo' and length(data15) > 0"));
		assertEquals(1, count("data", "data2='" + RuntimeEnvironment.getApplication().getString(R.string.virsical_name) + "'"));
	}

	/** Reading the phone book: each person with the pinyin sort key, the first number, and as a Contacts row. */
	@Test
	public void readsThePhoneBook() {
		long wang = person("王五", "王五", "138 0000-0003", "010-6000003", "wangwu@example.com");
		person("Alice", "Alice", null, null, null);
		List<PersonalContactData> book = PhoneContact.getPersonalContactWithNumber();
		List<String> keys = new ArrayList<String>();
		for (PersonalContactData data : book) {
			keys.add(data.getSort_key());
		}
		// Keys come back upper-cased and ordered: "Alice" gives ALICE, and the other person's key
		// gives WANGWU after it.
		assertEquals("[ALICE, WANGWU]", keys.toString());
		// Index 1 is the person with numbers, because of that order.
		PersonalContactData wangData = book.get(1);
		assertEquals("138 0000-0003", PhoneContact.getFirstPhone(wangData.getPhones()));
		// The stored "138 0000-0003" matches the digits-only form, so spaces and dashes are
		// ignored in the comparison.
		assertTrue(PhoneContact.isContainNumber(wangData, "13800000003"));
		Contacts contact = PhoneContact.personalToContacts(wangData);
		// The personal id is the raw contact id returned by person().
		assertEquals(wang + " 王五 138 0000-0003 010-6000003 wangwu@example.com", contact.getPersonalId() + " " + contact.getName() + " "
				+ contact.getMobileNumber() + " " + contact.getHomePhone() + " " + contact.getEmail());
	}

	/**
	 * Null arguments add no data row; mobile is inserted before home, which makes it the first
	 * phone.
	 */
	private long person(String name, String sortKey, String mobile, String home, String mail) {
		ContentValues raw = new ContentValues();
		raw.put("display_name_alt", name);
		raw.put("sort_key", sortKey);
		long id = ContentUris.parseId(provider.insert(ContactsContract.RawContacts.CONTENT_URI, raw));
		String[][] rows = { { PhoneContact.PHONE_MIME_TYPE, mobile }, { PhoneContact.PHONE_MIME_TYPE, home }, { PhoneContact.MAIL_MIME_TYPE, mail } };
		for (String[] row : rows) {
			if (row[1] != null) {
				ContentValues data = new ContentValues();
				data.put("raw_contact_id", id);
				data.put("mimetype", row[0]);
				data.put("data1", row[1]);
				provider.insert(ContactsContract.Data.CONTENT_URI, data);
			}
		}
		return id;
	}

	private int count(String table, String where) {
		// Reads through the provider itself, so the counts bypass PhoneContact.
		Cursor c = provider.query(Uri.parse("content://" + ContactsContract.AUTHORITY + "/" + table), null, where, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}
}
