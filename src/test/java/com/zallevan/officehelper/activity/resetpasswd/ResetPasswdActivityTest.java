/*
 * Tests the forgotten-password flow started from the login screen. The intent from the
 * forgot-password link is reused for two ResetPasswdActivity instances: a user id gets a code sent
 * to the phone, and a mail address gets it sent to that mail. The code the server issued is typed
 * into the second instance, whose next step opens SetPdByPhoneActivity. There, empty fields are
 * refused and a matching new password is set. The test checks that neither the password nor
 * `phoneUnique` appears in the reset URL. The finally block restores the account's usual password
 * for the other tests.
 */
package com.zallevan.officehelper.activity.resetpasswd;

import static com.zallevan.officehelper.AppTestSupport.awaitToast;
import static com.zallevan.officehelper.AppTestSupport.server;
import static com.zallevan.officehelper.AppTestSupport.setPassword;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.activity.LoginActivity;
import com.zallevan.officehelper.base.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** A forgotten password, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswdActivityTest {

	@Test
	public void asksForACodeByPhoneOrMailThenSetsANewPasswordWithIt() throws Exception {
		server();
		MyApplication.getPref().edit().putBoolean("hasShowHelp", true).commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_forgot_password_tv).performClick();
		// One recorded intent builds both reset screens, so each starts from the same extras.
		Intent forgot = shadowOf(login).getNextStartedActivity();
		try {
			ResetPasswdActivity byPhone = Robolectric.buildActivity(ResetPasswdActivity.class, forgot).setup().get();
			byPhone.findViewById(R.id.get_msg).performClick();
			// Passing null only fetches the field. An empty user id is flagged on the field as
			// soon as the code is requested.
			assertEquals(byPhone.getString(R.string.user_null_error), field(byPhone, R.id.user_id, null).getError());
			field(byPhone, R.id.user_id, "zhangsan");
			byPhone.findViewById(R.id.get_msg).performClick();
			// A plain user id sends the code to the phone number stored for that user.
			awaitToast("A verification code was sent to 13800000001.");

			ResetPasswdActivity byMail = Robolectric.buildActivity(ResetPasswdActivity.class, forgot).setup().get();
			// A mail address in the same field sends the code by mail instead.
			field(byMail, R.id.user_id, "zhangsan@example.com");
			byMail.findViewById(R.id.get_msg).performClick();
			awaitToast("A verification code was sent to zhangsan@example.com.");
			// Tapping next with no code entered sets an error on the code field (id `password`).
			byMail.findViewById(R.id.btn_next).performClick();
			assertEquals(byMail.getString(R.string.code_null_error), field(byMail, R.id.password, null).getError());
			// The stub server reports the code it issued, so the test can type it back in.
			field(byMail, R.id.password, server().lastResetCode("zhangsan"));
			byMail.findViewById(R.id.btn_next).performClick();

			final SetPdByPhoneActivity set = Robolectric
					.buildActivity(SetPdByPhoneActivity.class, shadowOf(byMail).getNextStartedActivity()).setup().get();
			set.findViewById(R.id.btn_ok).performClick();
			// An empty new password is caught on the new-password field before anything is sent.
			assertEquals(set.getString(R.string.personal_null_password), field(set, R.id.new_password, null).getError());
			field(set, R.id.new_password, "Zs-reset-1");
			field(set, R.id.ensured_password, "Zs-reset-1");
			set.findViewById(R.id.btn_ok).performClick();
			awaitToast(set.getString(R.string.reset_passwd_by_phone_success));
			assertEquals("Zs-reset-1", server().password("zhangsan"));
			String url = server().lastQuery("/helper/password/passwordReset");
			// The URL is the failure message, so a leak shows exactly which value appeared.
			assertFalse(url, url.contains("Zs-reset-1") || url.contains("phoneUnique"));
		} finally {
			setPassword("zhangsan", "Zs123456");
		}
	}

	/** The edit text of that id, with the text typed in unless null. */
	private static EditText field(android.app.Activity a, int id, String text) {
		// Returns the field even when no text is given, so a caller can check its error.
		EditText e = (EditText) a.findViewById(id);
		if (text != null) {
			e.setText(text);
		}
		return e;
	}
}
