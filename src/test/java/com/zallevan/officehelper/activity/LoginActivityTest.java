/*
 * Tests the login screen against the stub server: the terms link, the checks made on the phone
 * before any request, refused sign-ins, a successful sign-in with what it stores and loads, the
 * remember-me box, and the default-password screen that can follow a sign-in. Most tests start
 * from loginScreen, which marks the help pages as seen so the login screen starts nothing by
 * itself. Sign-in answers arrive from background work, so the tests wait with AppTestSupport's
 * await, which pumps the main looper for up to 20 s. The password change test restores the stub
 * account's password in a finally block because the stub server is shared by every test in the
 * JVM.
 */
package com.zallevan.officehelper.activity;

import static com.zallevan.officehelper.AppTestSupport.await;
import static com.zallevan.officehelper.AppTestSupport.nextStarted;
import static com.zallevan.officehelper.AppTestSupport.server;
import static com.zallevan.officehelper.AppTestSupport.setPassword;
import static com.zallevan.officehelper.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.activity.setting.pattern.PatternInitActivity;
import com.zallevan.officehelper.activity.setting.pattern.PatternUtil;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.message.MessageDataUpdate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

import stubserver.StubServer;

/** The terms page, signing in, the default password. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * server() resets the server URL pref and the shared singletons; hasShowHelp true keeps the
	 * login screen from starting HelperActivity, so the next started activity is the one a test is
	 * about.
	 */
	private static LoginActivity loginScreen(String user, String password) throws Exception {
		server();
		MyApplication.getPref().edit().putBoolean("hasShowHelp", true).commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.user_id)).setText(user);
		((TextView) login.findViewById(R.id.password)).setText(password);
		return login;
	}

	private static String started(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void termsPageOpensFromTheLoginScreen() throws Exception {
		// Empty fields are enough here, since only the terms link is clicked.
		LoginActivity login = loginScreen("", "");
		login.findViewById(R.id.sercer_tv).performClick();
		ServerActivity terms = Robolectric.buildActivity(ServerActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		assertEquals(terms.getString(R.string.app_server), ((TextView) terms.findViewById(R.id.toolbar_title_tv)).getText());
		// The terms page loads the server.htm asset; reading one byte of that asset checks it
		// exists and is not empty.
		assertEquals("file:///android_asset/server.htm", shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());
		try (InputStream page = terms.getAssets().open("server.htm")) {
			assertTrue(page.read() != -1);
		}
		terms.findViewById(R.id.toolbar_left_back_btn).performClick();
		assertTrue(terms.isFinishing());
	}

	@Test
	public void uncheckedTermsOrBlankPasswordAreRefusedOnThePhone() throws Exception {
		LoginActivity login = loginScreen("zhangsan", "Zs123456");
		((CheckBox) login.findViewById(R.id.server)).setChecked(false);
		// With the terms box unchecked, the click is refused with the server_toast text before the
		// password is looked at.
		login.findViewById(R.id.sign_in_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(login.getString(R.string.server_toast), ShadowToast.getTextOfLatestToast());

		((CheckBox) login.findViewById(R.id.server)).setChecked(true);
		((TextView) login.findViewById(R.id.password)).setText(" ");
		// A password of a single space counts as blank and gives passwd_null_error.
		login.findViewById(R.id.sign_in_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(login.getString(R.string.passwd_null_error), ShadowToast.getTextOfLatestToast());
		// No dialog was ever shown, so neither refusal started a request.
		assertNull(ShadowDialog.getLatestDialog());
	}

	/**
	 * Clicks sign in, waits for any new toast and checks the failed attempt left nothing behind:
	 * the progress dialog closed, no token stored, no screen started. Counting toasts instead of
	 * matching text lets both failure messages use it.
	 */
	private static void signInAndAwaitToast(LoginActivity login) throws Exception {
		int toasts = ShadowToast.shownToastCount();
		login.findViewById(R.id.sign_in_button).performClick();
		await("the answer", () -> ShadowToast.shownToastCount() > toasts);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", PrefName.getToken());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordOrNoServerAnswerIsRefused() throws Exception {
		LoginActivity login = loginScreen("zhangsan", "Wrong123");
		signInAndAwaitToast(login);
		assertEquals("Wrong password.", ShadowToast.getTextOfLatestToast());

		((TextView) login.findViewById(R.id.login_server_url)).setText("http://127.0.0.1:1");
		signInAndAwaitToast(login);
		assertEquals(login.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signInStoresTheSessionLoadsTheDataAndOpensTheFirstScreen() throws Exception {
		// Without a stored pattern, the first screen after a sign-in is PatternInitActivity.
		assertEquals(PatternInitActivity.class.getName(), started(signIn("zhangsan", "Zs123456")));
		SharedPreferences pref = MyApplication.getPref();
		// The session, domain, department and push port are kept in prefs; the push port must
		// equal the stub server's.
		assertFalse(PrefName.getToken().isEmpty());
		assertEquals("zhangsan", PrefName.getCurrUserId());
		assertEquals("corp", pref.getString("lastdomain", null));
		assertEquals("Dev - Mobile", pref.getString("userdept", null));
		assertEquals(server().pushPort(), pref.getInt("minaPort", 0));
		// InitData: the company directory, the app grid, the profile
		assertEquals("Zhang San", ContactsCache.getInstance().getNameById("zhangsan"));
		assertEquals(2, MessageDataUpdate.getInstance().getAllApps().size());
		assertEquals(server().profile("zhangsan").get("email"), pref.getString("useremail", null));

		// Once a pattern is marked as set up, the same sign-in opens MainActivity instead.
		PatternUtil.setPasswordHadInit();
		assertEquals(MainActivity.class.getName(), started(signIn("zhangsan", "Zs123456")));
	}

	@Test
	public void withoutRememberMeTheNextStartAsksToSignInAgain() throws Exception {
		LoginActivity login = loginScreen("zhaoliu", "Zl123456");
		((CheckBox) login.findViewById(R.id.loging_remmber_user_checkbox)).setChecked(false);
		// Signs in with remember-me unchecked; nextStarted only waits until login opens its next
		// screen, whichever it is.
		login.findViewById(R.id.sign_in_button).performClick();
		nextStarted(login);

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// A cold start through HomeActivity then goes back to the login screen, since the session
		// was not kept.
		Intent next = nextStarted(Robolectric.buildActivity(HomeActivity.class, launch).setup().get());
		assertEquals(LoginActivity.class.getName(), started(next));
		login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		// The user id field is empty as well, so the account was not remembered either.
		assertEquals("", ((TextView) login.findViewById(R.id.user_id)).getText().toString());
	}

	@Test
	public void defaultPasswordIsChangedOrKeptThenTheMainScreenOpens() throws Exception {
		// A stored pattern leaves the default-password screen as the only first-run step after
		// login.
		PatternUtil.setPasswordHadInit();
		// The stub account wangwu signs in with its default password, so login opens
		// ModifyDefaultPasswordActivity.
		Intent next = signIn("wangwu", "DEFAULT_PASSWORD_PLACEHOLDER");
		assertEquals(ModifyDefaultPasswordActivity.class.getName(), started(next));
		ModifyDefaultPasswordActivity modify = Robolectric.buildActivity(ModifyDefaultPasswordActivity.class, next).setup().get();
		// cancel_tv keeps the default password and goes straight on to MainActivity.
		modify.findViewById(R.id.cancel_tv).performClick();
		assertEquals(MainActivity.class.getName(), started(shadowOf(modify).getNextStartedActivity()));

		StubServer server = server();
		// Signing in again returns to the modify screen, because the password is still the default
		// one.
		modify = Robolectric.buildActivity(ModifyDefaultPasswordActivity.class, signIn("wangwu", "DEFAULT_PASSWORD_PLACEHOLDER")).setup().get();
		((TextView) modify.findViewById(R.id.modify_default_passwd_current_passwd_value_et)).setText("DEFAULT_PASSWORD_PLACEHOLDER");
		((TextView) modify.findViewById(R.id.modify_default_passwd_new_passwd_value_et)).setText("Ww123456");
		((TextView) modify.findViewById(R.id.modify_default_passwd_repeat_passwd_value_et)).setText("Ww123456");
		try {
			// Save sends the change; the main screen opens only after the server answers, and then
			// both the stub server and the userpasswd pref hold the new password.
			modify.findViewById(R.id.modify_default_passwd_save_bt).performClick();
			assertEquals(MainActivity.class.getName(), started(nextStarted(modify)));
			assertEquals("Ww123456", server.password("wangwu"));
			assertEquals("Ww123456", MyApplication.getPref().getString("userpasswd", null));
		} finally {
			// Sets wangwu's password back on the shared stub server even when an assertion failed,
			// so later sign-ins with the default password still work.
			setPassword("wangwu", "DEFAULT_PASSWORD_PLACEHOLDER");
		}
	}
}
