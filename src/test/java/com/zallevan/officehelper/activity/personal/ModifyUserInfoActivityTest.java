/*
 * Tests ModifyUserInfoActivity, where each profile row opens InputInfoActivity for a result.
 * `type` plays that round trip: it taps the row, builds the input screen from the recorded intent,
 * types text and taps save. If the screen finished, it hands the screen's result back to the
 * editor. `refused` and `accepted` read the outcome from that step. Each test takes a snapshot of
 * the server profile first, and `restore` writes the snapshot back through `updateUserInfo`,
 * because server state outlives a single test. One test checks field validation, a blank name and
 * a full save to the server and the prefs. The other checks a gender that must be chosen before
 * saving.
 */
package com.zallevan.officehelper.activity.personal;

import static com.zallevan.officehelper.AppTestSupport.await;
import static com.zallevan.officehelper.AppTestSupport.server;
import static com.zallevan.officehelper.AppTestSupport.signIn;
import static com.zallevan.officehelper.activity.personal.PersonalActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;

/** Editing the personal info, each field through InputInfoActivity. */
@RunWith(RobolectricTestRunner.class)
public class ModifyUserInfoActivityTest {

	@Test
	public void checksEachFieldRefusesABlankNameAndSavesOnTheServerAndInThePrefs() throws Exception {
		// `open` signs in and waits until the server's profile is shown, so the snapshot below and
		// the screen start from the same data.
		final ModifyUserInfoActivity m = open(true);
		Map<String, String> before = server().profile("zhangsan");
		try {
			assertEquals(m.getString(R.string.sex_man), text(m, R.id.tv_sex));
			// "6000-01x" is refused on the work-number screen. The phone row below reports the
			// same `work_number_failed` message.
			refused(m, R.id.re_work_number, "6000-01x", R.string.work_number_failed);
			accepted(m, R.id.re_work_number, "010-87654321");
			refused(m, R.id.re_telephoneNum, "1390000", R.string.work_number_failed);
			accepted(m, R.id.re_telephoneNum, "13912345678");
			refused(m, R.id.re_mail, "zs@", R.string.work_mail_failed);
			accepted(m, R.id.re_mail, "zs@example.org");
			accepted(m, R.id.re_job, "Lead");
			// A single space passes the input screen, yet the name view then shows an empty
			// string, so the blank name is only caught by the save below.
			accepted(m, R.id.re_name, " ");
			assertEquals("", text(m, R.id.tv_name));
			save(m);
			assertEquals(m.getString(R.string.modify_no_name_toast), ShadowToast.getTextOfLatestToast());
			// After the refused save the editor must stay open, so the name can be corrected in
			// the same instance.
			assertFalse(m.isFinishing());

			accepted(m, R.id.re_name, "张三丰");
			save(m);
			// The successful save is asynchronous, so the test polls until the activity finishes
			// instead of checking right after the click.
			await("the save", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return m.isFinishing();
				}
			});
			assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
			Map<String, String> p = server().profile("zhangsan");
			// The server keeps the work-number row's value as `homePhone` and the phone row's
			// value as `ipPhone`; a gender shown as man is stored as "1".
			assertEquals("张三丰|1|Lead|010-87654321|13912345678|zs@example.org",
					p.get("name") + "|" + p.get("sex") + "|" + p.get("job") + "|" + p.get("homePhone") + "|"
							+ p.get("ipPhone") + "|" + p.get("email"));
			SharedPreferences pref = MyApplication.getPref();
			// The prefs use a default of 2 for `usersex`, so a missing key cannot pass as "1".
			assertEquals("张三丰|1|Lead|010-87654321|13912345678|zs@example.org",
					pref.getString("username", "") + "|" + pref.getInt("usersex", 2) + "|" + pref.getString("userjob", "")
							+ "|" + pref.getString("worknumber", "") + "|" + pref.getString("telemobilenumber", "") + "|"
							+ pref.getString("useremail", ""));
		} finally {
			restore(before);
		}
	}

	/** A gender the app does not know shows "not set", and the save asks for one instead of sending woman. */
	@Test
	public void anUnknownGenderMustBeChosenBeforeSaving() throws Exception {
		// `open(false)` stores a `usersex` of 2 before the activity is built, so the screen starts
		// with an unknown gender.
		final ModifyUserInfoActivity m = open(false);
		Map<String, String> before = server().profile("zhangsan");
		try {
			assertEquals(m.getString(R.string.modify_no_info), text(m, R.id.tv_sex));
			// This save is refused with a toast asking for a gender, and nothing is sent.
			save(m);
			assertEquals(m.getString(R.string.modify_no_sex_toast), ShadowToast.getTextOfLatestToast());
			m.findViewById(R.id.re_sex).performClick();
			// The second option of the gender dialog is the one the server then stores as "0".
			ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.ll_content2).performClick();
			save(m);
			await("the save", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return m.isFinishing();
				}
			});
			assertEquals("0", server().profile("zhangsan").get("sex"));
		} finally {
			restore(before);
		}
	}

	/**
	 * The pref is written before `buildActivity`, so the new editor starts from the unknown
	 * gender. The wait ends only when the name from the server, "张三", is on screen.
	 */
	private static ModifyUserInfoActivity open(boolean knownGender) throws Exception {
		signIn("zhangsan", "Zs123456");
		if (!knownGender) {
			// what ContactDataUpdate stores for a person without a gender
			MyApplication.getPref().edit().putInt("usersex", 2).commit();
		}
		final ModifyUserInfoActivity m = Robolectric.buildActivity(ModifyUserInfoActivity.class).setup().get();
		await("the profile", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(m, R.id.tv_name).equals("张三");
			}
		});
		return m;
	}

	/**
	 * Both the editor and the input screen save through the same toolbar button id, so one helper
	 * serves both.
	 */
	private static void save(Activity a) {
		a.findViewById(R.id.toolbar_right_button).performClick();
	}

	/** Types the text into the row's input screen and confirms: the screen refuses it with the toast. */
	private static void refused(ModifyUserInfoActivity m, int row, String text, int toast) {
		// A null result from `type` means the input screen stayed open and so refused the text.
		IntentForResult started = type(m, row, text);
		assertTrue(started == null);
		assertEquals(m.getString(toast), ShadowToast.getTextOfLatestToast());
	}

	/** Types the text into the row's input screen and confirms: the screen hands it back. */
	private static void accepted(ModifyUserInfoActivity m, int row, String text) {
		IntentForResult started = type(m, row, text);
		assertTrue(started != null);
	}

	private static IntentForResult type(ModifyUserInfoActivity m, int row, String text) {
		m.findViewById(row).performClick();
		// The editor starts the input screen for a result, and this call takes the recorded start
		// from the shadow.
		IntentForResult started = shadowOf(m).getNextStartedActivityForResult();
		InputInfoActivity in = Robolectric.buildActivity(InputInfoActivity.class, started.intent).setup().get();
		((EditText) in.findViewById(R.id.editText)).setText(text);
		save(in);
		// Any input screen that did not finish kept the text for correction, so nothing is handed
		// back.
		if (!in.isFinishing()) {
			return null;
		}
		// Passing the input screen's own result code and data reproduces what the platform would
		// deliver to the editor's result handler.
		shadowOf(m).receiveResult(started.intent, shadowOf(in).getResultCode(), shadowOf(in).getResultIntent());
		return started;
	}

	/** Puts the person's fields back on the server, for the other tests of this JVM. */
	private static void restore(Map<String, String> p) throws Exception {
		// The array holds pairs of parameter name and value, and the names differ from the profile
		// keys, for example `job` is sent as `position` and `ipPhone` as `telephoneNum`.
		String[] send = {"userName", p.get("name"), "gender", p.get("sex"), "position", p.get("job"), "homePhone",
				p.get("homePhone"), "telephoneNum", p.get("ipPhone"), "mail", p.get("email"), "desc", p.get("desc")};
		// The token comes from the session of the preceding `signIn`.
		StringBuilder q = new StringBuilder("/helper/user/updateUserInfo?token=" + PrefName.getToken());
		// The loop steps by 2 and appends each pair as `&name=value`, with the value
		// percent-encoded as UTF-8 so names such as 张三 survive the URL.
		for (int i = 0; i < send.length; i += 2) {
			q.append('&').append(send[i]).append('=').append(URLEncoder.encode(send[i + 1], "UTF-8"));
		}
		// Opening the stream sends the GET request, and the response body is never read.
		new URL(server().url() + q).openStream().close();
	}
}
