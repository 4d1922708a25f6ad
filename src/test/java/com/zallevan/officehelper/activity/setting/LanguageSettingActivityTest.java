/*
 * Drives the language settings screen under Robolectric and checks what the app shows and what it
 * sends to the stub server after a choice. The first test loops over three rows and confirms each
 * choice in the dialog. It then rebuilds the restart chain by hand: the settings screen's next
 * intent goes to the existing MainActivity, which starts HomeActivity, which starts a fresh
 * MainActivity. The other two tests cover a cold start that reaches the login screen and a dialog
 * that is cancelled. Preferences and the stub server are shared state reached through
 * AppTestSupport.
 */
package com.zallevan.officehelper.activity.setting;

import static com.zallevan.officehelper.AppTestSupport.nextStarted;
import static com.zallevan.officehelper.AppTestSupport.server;
import static com.zallevan.officehelper.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.activity.HomeActivity;
import com.zallevan.officehelper.activity.LoginActivity;
import com.zallevan.officehelper.activity.MainActivity;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.setting.LanguageSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The language. */
@RunWith(RobolectricTestRunner.class)
public class LanguageSettingActivityTest {

	@Test
	public void restartsThroughHomeInTheChosenLanguageAndAsksTheServerInIt() throws Exception {
		signIn("zhangsan", "Zs123456");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// The three arrays below run parallel to rows: index i gives the row to click, then the
		// tab text, label and "lang" parameter expected after the restart; the follow-system row
		// is expected to give the same tab and lang as the English row in this environment.
		int[] rows = {R.id.zh_rl, R.id.en_rl, R.id.system_rl};
		String[] tab = {"设置", "Settings", "Settings"};
		String[] label = {LanguageSetting.LANG_NAME_CN, LanguageSetting.LANG_NAME_EN, "Follow system"};
		String[] lang = {"zh_CN", "en", "en"};
		for (int i = 0; i < rows.length; i++) {
			// A new settings screen is built each round, so every choice starts from a freshly
			// created screen.
			LanguageSettingActivity l = Robolectric.buildActivity(LanguageSettingActivity.class).setup().get();
			l.findViewById(rows[i]).performClick();
			// Only confirming the dialog applies the choice; the screen then starts MainActivity,
			// whose intent is delivered to the existing main through newIntent.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			main.newIntent(nextStarted(l));
			// Robolectric does not launch started activities, so each hop is built from
			// nextStarted: main starts HomeActivity, which starts a new MainActivity.
			HomeActivity home = Robolectric.buildActivity(HomeActivity.class, nextStarted(main.get())).setup().get();
			// main is replaced so the next round's newIntent reaches the screen created in the
			// chosen language.
			main = Robolectric.buildActivity(MainActivity.class, nextStarted(home)).setup();
			assertEquals(tab[i], text(main.get(), R.id.tv_setting));
			main.get().findViewById(R.id.re_seting).performClick();
			assertEquals(label[i], text(main.get(), R.id.tv_lang));
			// The user info request made by the restarted main must carry the chosen language.
			assertEquals(lang[i], server().lastParams("/helper/user/getUserInfo").get("lang"));
		}
	}

	/** After a cold start the first screens (not BaseActivity ones) show the chosen language too. */
	@Test
	public void aColdStartShowsTheLoginScreenInTheChosenLanguage() throws Exception {
		// server() is called only so the stub server is in place before any screen starts.
		server();
		// The language is written straight into prefs, where a cold start reads it; hasShowHelp is
		// set as well, and the test expects HomeActivity's next screen to be LoginActivity.
		MyApplication.getPref().edit().putInt("languageId", LanguageSetting.LANG_TYPE_CN).putBoolean("hasShowHelp", true)
				.commit();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted(home)).setup().get();
		assertEquals("登录", text(login, R.id.sign_in_button));
	}

	/** A choice the dialog cancels leaves the current language marked. */
	@Test
	public void cancellingTheChoiceKeepsTheMark() throws Exception {
		server();
		LanguageSettingActivity l = Robolectric.buildActivity(LanguageSettingActivity.class).setup().get();
		l.findViewById(R.id.en_rl).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs anything posted to the main looper, so the marks are checked after all pending UI
		// updates.
		shadowOf(Looper.getMainLooper()).idle();
		// Nothing was chosen before, so the follow-system mark and the stored system language must
		// both survive the cancel.
		assertEquals(View.VISIBLE, l.findViewById(R.id.system_select_iv).getVisibility());
		assertEquals(View.INVISIBLE, l.findViewById(R.id.en_select_iv).getVisibility());
		assertEquals(LanguageSetting.LANG_TYPE_SYSTEM, LanguageSetting.getCurrLang());
	}

	/**
	 * Assumes the view exists and is a TextView; otherwise this throws instead of returning text.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
