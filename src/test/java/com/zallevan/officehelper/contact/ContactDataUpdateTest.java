package com.zallevan.officehelper.contact;

import static com.zallevan.officehelper.AppTestSupport.await;
import static com.zallevan.officehelper.AppTestSupport.handlePushLine;
import static com.zallevan.officehelper.AppTestSupport.server;
import static com.zallevan.officehelper.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.SharedPreferences;

import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.model.Contacts;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import stubserver.StubServer;

/** The directory download and import, and the avatar push, on the stub server's directory. */
@RunWith(RobolectricTestRunner.class)
public class ContactDataUpdateTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final ContactDataUpdate store = ContactDataUpdate.getInstance();

	/** At login: the zip is fetched and imported, and the user's own row fills the profile prefs. */
	@Test
	public void signInImportsTheDirectory() throws Exception {
		signIn("zhangsan", "Zs123456");
		assertTrue(ContactDataUpdate.isContactsDownload());
		assertEquals(6, store.getContactsPeoples().size());
		Contacts chen = store.getContacts("chenjing");
		assertEquals("陈静 OU=Mobile,OU=Dev 13800000005 010-60000005 chenjing@example.com chenjing", chen.getName() + " "
				+ chen.getPId() + " " + chen.getIpPhone() + " " + chen.getHomePhone() + " " + chen.getEmail() + " " + chen.getPinyin());
		assertEquals("研发部", store.getContacts("OU=Dev").getName());
		SharedPreferences pref = MyApplication.getPref();
		assertEquals(1, pref.getInt("usersex", -1));
		assertEquals("13800000001", pref.getString("telemobilenumber", null));
		assertEquals("010-60000001", pref.getString("worknumber", null));
	}

	/** A download that fails (the login expired) keeps the directory there was, and the caller still hears back. */
	@Test
	public void failedDownloadKeepsTheDirectoryAndCallsBack() throws Exception {
		StubServer server = server();
		signIn("zhangsan", "Zs123456");
		server.expireTokens();
		final boolean[] done = new boolean[1];
		store.updateContacts(PrefName.getToken(), "zh_CN", () -> done[0] = true);
		await("the callback", () -> done[0]);
		assertEquals(6, store.getContactsPeoples().size());
	}

	/** The avatar push stores the new photo and drops the cached person, so readers see it. */
	@Test
	public void avatarPushUpdatesTheStoredPhoto() throws Exception {
		signIn("zhangsan", "Zs123456");
		final String url = MyApplication.getPref().getString("serverURL", "") + "/photo/lina?v=2";
		ContactsCache.getInstance().getContactsByUserId("lina");
		handlePushLine(push(new JSONObject().put("type", 2).put("userId", "lina").put("path", url)));
		assertEquals(url, store.getContacts("lina").getPhotoUrl());
		assertEquals(url, ContactsCache.getInstance().getContactsByUserId("lina").getPhotoUrl());
		// an unknown person changes nothing
		handlePushLine(push(new JSONObject().put("type", 2).put("userId", "nobody").put("path", url)));
		assertEquals(6, store.getContactsPeoples().size());
	}

	/** A push line as the server sends it: a control message ("mt" 1) for the contact module ("AD"). */
	public static String push(JSONObject ob) throws Exception {
		return new JSONObject().put("mt", 1).put("mc", new JSONObject().put("md", "AD").put("ob", ob.toString()).toString()).toString();
	}

	/**
	 * The zip's field rules: optional trailing fields of a line take their defaults, not the values of the line
	 * before, a short person line does not cost the rest of the file, and a line under nine fields is skipped.
	 */
	@Test
	public void importFillsMissingFieldsWithDefaults() throws Exception {
		List<ContentValues> depts = store.getFromAssetsValues(file("department.txt",
				";公司;;Corp", "D1;一部;;Dept One", "D2;二部;D1"));
		assertEquals(3, depts.size());
		assertEquals("0 D1 ", depts.get(2).get("type") + " " + depts.get(2).get("pId") + " " + depts.get(2).get("enName"));

		List<ContentValues> people = store.getFromAssetsValues(file("users.txt",
				"a;甲;/photo/a;101;131;01;a@x;经理;D1;1;admin;0;A;Manager;1;a@x",
				"b;乙;/photo/b;102;132;02;b@x;职员;D2",
				"c;丙;/photo/c"));
		assertEquals(2, people.size());
		ContentValues a = people.get(0);
		assertEquals("admin 1 A Manager 1 jia", a.get("isAdmin") + " " + a.get("jobType") + " " + a.get("enName") + " "
				+ a.get("enJob") + " " + a.get("sex") + " " + a.get("pinyin"));
		ContentValues b = people.get(1);
		assertEquals("D2 0 0  ", b.get("pId") + " " + b.get("isAdmin") + " " + b.get("isDelete") + " " + b.get("enName")
				+ " " + b.get("sex"));
	}

	private File file(String name, String... lines) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
		return f;
	}
}
