/*
 * Drives the password change from the personal centre through each check in turn: an empty new
 * password, one that is too short, one that is too long, a repeat that differs, and an old
 * password the server rejects. It then checks a valid change. The `type` helper fills all three
 * fields and taps save, so each step replaces the whole form. A successful change must update the
 * server, keep both passwords out of the request URL, clear the token and send MainActivity a
 * "Logoff" intent. The finally block puts the original password back, so later tests can still
 * sign in with it.
 */
package com.zallevan.officehelper.activity.personal;

import static com.zallevan.officehelper.AppTestSupport.nextStarted;
import static com.zallevan.officehelper.AppTestSupport.awaitToast;
import static com.zallevan.officehelper.AppTestSupport.server;
import static com.zallevan.officehelper.AppTestSupport.setPassword;
import static com.zallevan.officehelper.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.activity.MainActivity;
import com.zallevan.officehelper.constants.PrefName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** Changing the password from the personal centre. */
@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordActivityTest {

	@Test
	public void checksLengthAndRepeatHereTheOldPasswordOnTheServerThenLogsOff() throws Exception {
		// Signing in first gives the server call a valid session for this account.
		signIn("zhangsan", "Zs123456");
		try {
			PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
			personal.findViewById(R.id.re_change_password).performClick();
			// The activity is built from the intent that the personal screen recorded when its
			// change-password row was tapped.
			final ModifyPasswordActivity m = Robolectric
					.buildActivity(ModifyPasswordActivity.class, shadowOf(personal).getNextStartedActivity()).setup().get();

			// An empty new password is caught locally, and the message is set as an error on the
			// new-password field, which `type` returns.
			assertEquals(m.getString(R.string.personal_null_password), type(m, "Zs123456", "", "").getError());
			// "Short12" is 7 characters long and is refused with the `passwd_8_error` toast.
			type(m, "Zs123456", "Short12", "Short12");
			assertEquals(m.getString(R.string.passwd_8_error), ShadowToast.getTextOfLatestToast());
			// "Long567890123456789012" is 22 characters long and is refused with the
			// `passwd_20_error` toast.
			type(m, "Zs123456", "Long567890123456789012", "Long567890123456789012");
			assertEquals(m.getString(R.string.passwd_20_error), ShadowToast.getTextOfLatestToast());
			EditText repeat = (EditText) m.findViewById(R.id.modify_default_passwd_repeat_passwd_value_et);
			// Both new values are 8 characters long and differ only in their last character, so
			// only the repeat check fails, and its error sits on the repeat field.
			type(m, "Zs123456", "Zs654321", "Zs654322");
			assertEquals(m.getString(R.string.personal_diffrence_password), repeat.getError());

			// These values pass every local check, so only the server can refuse them, and the
			// stored password must stay unchanged.
			type(m, "wrong-old", "Zs654321", "Zs654321");
			awaitToast("The old password is wrong.");
			assertEquals("Zs123456", server().password("zhangsan"));

			// "Zs65432109876543210x" is exactly 20 characters long, so this accepted change shows
			// that 20 is within the allowed length.
			type(m, "Zs123456", "Zs65432109876543210x", "Zs65432109876543210x");
			Intent next = nextStarted(m);
			assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("Logoff", next.getAction());
			assertEquals(m.getString(R.string.personal_change_password_success), ShadowToast.getTextOfLatestToast());
			assertEquals("Zs65432109876543210x", server().password("zhangsan"));
			String url = server().lastQuery("/helper/client/updatePwd");
			// The URL is used as the failure message, so a leak shows exactly where either
			// password appeared.
			assertFalse(url, url.contains("Zs123456") || url.contains("Zs65432109876543210x"));
			// An empty token after the change means the session was dropped along with the logoff.
			assertEquals("", PrefName.getToken());
		} finally {
			// Runs even when an assertion fails, because the server keeps its state for the other
			// tests in this JVM.
			setPassword("zhangsan", "Zs123456");
		}
	}

	/** Fills the three fields and taps save; returns the new-password field. */
	private static EditText type(ModifyPasswordActivity m, String old, String fresh, String repeat) {
		((EditText) m.findViewById(R.id.modify_default_passwd_current_passwd_value_et)).setText(old);
		// The field is kept in a variable so that callers can read its error after the click.
		EditText f = (EditText) m.findViewById(R.id.modify_default_passwd_new_passwd_value_et);
		f.setText(fresh);
		((EditText) m.findViewById(R.id.modify_default_passwd_repeat_passwd_value_et)).setText(repeat);
		// The save runs with all three values set, including any left over from an earlier call.
		m.findViewById(R.id.modify_default_passwd_save_bt).performClick();
		return f;
	}
}
