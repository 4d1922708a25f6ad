/*
 * Exercises the gesture lock end to end. It covers turning the lock on after the login password
 * and drawing the pattern twice, and being asked for it after a cold start or after two minutes in
 * the background. It also covers switching the lock off, five wrong draws logging off, and the
 * forgot path. Points are cell indexes drawn on pattern_view with LocusPassWordViewTest.draw. The
 * helpers pop started intents, fill the password dialog and fake the process importance that
 * ActivityManager reports. The stored pattern, token and background timestamp live in the app
 * prefs and carry over between steps.
 */
package com.zallevan.officehelper.activity.setting.pattern;

import static com.syveza.locus.LocusPassWordViewTest.draw;
import static com.zallevan.officehelper.AppTestSupport.await;
import static com.zallevan.officehelper.AppTestSupport.nextStarted;
import static com.zallevan.officehelper.AppTestSupport.server;
import static com.zallevan.officehelper.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.activity.HomeActivity;
import com.zallevan.officehelper.activity.LoginActivity;
import com.zallevan.officehelper.activity.MainActivity;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

/** The pattern lock. */
@RunWith(RobolectricTestRunner.class)
public class PatternLockTest {

	@Test
	public void setByDrawingTwiceAskedAfterAColdStartOrTwoMinutesAwayAndSwitchedOff() throws Exception {
		signIn("zhangsan", "Zs123456");
		ActivityController<SettingPatternActivity> settingScreen = Robolectric.buildActivity(SettingPatternActivity.class).setup();
		SettingPatternActivity setting = settingScreen.get();
		// The close icon shows while the lock is off; clicking it first asks for the login
		// password.
		setting.findViewById(R.id.iv_switch_close_notification_msg).performClick();
		// A password one character short gives the error toast and opens no drawing screen.
		password("Zs12345");
		assertEquals(setting.getString(R.string.pattern_input_passwd_error), ShadowToast.getTextOfLatestToast());
		setting.findViewById(R.id.iv_switch_close_notification_msg).performClick();
		password("Zs123456");
		// The drawing screen is started for a result; its intent is kept so the result can be
		// delivered back by hand.
		IntentForResult drawing = shadowOf(setting).getNextStartedActivityForResult();
		PatternModifyActivity modify = Robolectric.buildActivity(PatternModifyActivity.class, drawing.intent).setup().get();
		View pad = modify.findViewById(R.id.pattern_view);
		assertEquals(modify.getString(R.string.pattern_input_tip), tip(modify));
		// The tips show that a three-point pattern is rejected, while a five-point one is accepted
		// as the first draw.
		draw(pad, 0, 1, 2);
		assertEquals(modify.getString(R.string.pattern_password_lenth_error), tip(modify));
		draw(pad, 0, 1, 2, 5, 8);
		assertEquals(modify.getString(R.string.pattern_re_input_tip), tip(modify));
		draw(pad, 0, 3, 6, 7, 8);
		assertEquals(modify.getString(R.string.pattern_password_re_input_error), tip(modify));
		draw(pad, 0, 1, 2, 5, 8);
		draw(pad, 0, 1, 2, 5, 8);
		assertTrue(modify.isFinishing());
		// Robolectric does not return results on its own; the open icon showing afterwards proves
		// the result turned the lock on.
		shadowOf(setting).receiveResult(drawing.intent, shadowOf(modify).getResultCode(), null);
		assertEquals(View.VISIBLE, setting.findViewById(R.id.iv_switch_open_notification_msg).getVisibility());

		// a cold start with the login remembered goes through the pattern
		shadowOf(setting).clearNextStartedActivities();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, nextStarted(home)).setup();
		// asked fails the test unless the cold-started main opened the lock screen.
		PatternLoginActivity lock = asked(main.get());
		draw(lock.findViewById(R.id.pattern_view), 0, 1, 2, 5, 8);
		assertTrue(lock.isFinishing());

		// in the background: back within two minutes, nothing; after two minutes, the pattern
		setInForeground(false);
		main.pause().stop();
		setInForeground(true);
		main.restart();
		// Back within two minutes: restart starts no screen at all.
		assertNull(shadowOf(main.get()).getNextStartedActivity());
		setInForeground(false);
		main.pause().stop();
		setInForeground(true);
		long away = MyApplication.getPref().getLong(BaseActivityWithPattern.PREF_LONG_RUN_BACKGROUD_TIME, 0);
		// Moving the stored time back by 120000 ms makes the app see two minutes away without
		// waiting, so the next restart must ask for the pattern.
		MyApplication.getPref().edit().putLong(BaseActivityWithPattern.PREF_LONG_RUN_BACKGROUD_TIME, away - 120000).commit();
		main.restart();
		asked(main.get());

		setting.findViewById(R.id.iv_switch_open_notification_msg).performClick();
		assertEquals(View.VISIBLE, setting.findViewById(R.id.iv_switch_close_notification_msg).getVisibility());
		shadowOf(setting).clearNextStartedActivities();
		// With the lock off, even a forced ask starts no PatternLoginActivity from a new main.
		MyApplication.setForceShowPattern();
		assertNull(started(Robolectric.buildActivity(MainActivity.class).setup().get(), PatternLoginActivity.class));

		// without a pattern, the row sets a new one: back on the screen, the switch shows it on
		setting.findViewById(R.id.setting_pattern_ly).performClick();
		password("Zs123456");
		View again = Robolectric.buildActivity(PatternModifyActivity.class, started(setting, PatternModifyActivity.class))
				.setup().get().findViewById(R.id.pattern_view);
		draw(again, 0, 1, 2, 5, 8);
		draw(again, 0, 1, 2, 5, 8);
		// No result is delivered this time, so pause and resume let the screen re-read the stored
		// state for the switch.
		settingScreen.pause().resume();
		assertEquals(View.VISIBLE, setting.findViewById(R.id.iv_switch_open_notification_msg).getVisibility());
	}

	@Test
	public void fiveFailuresClearThePatternAndLogOff() throws Exception {
		PatternLoginActivity lock = locked();
		View pad = lock.findViewById(R.id.pattern_view);
		// left counts the tries that remain, 4 down to 1; the tip shows that count after each
		// wrong draw, and the last wrong draw uses only two points yet still counts.
		for (int left = 4; left > 0; left--) {
			draw(pad, left == 1 ? new int[] {0, 1} : new int[] {0, 1, 2, 5, 7});
			assertEquals(lock.getString(R.string.pattern_password_error, left), tip(lock));
		}
		// The fifth wrong draw clears the pattern and token, shows the log-off toast and starts
		// login plus a main with action "out".
		draw(pad, 8, 7, 6, 3, 0);
		assertNull(PatternUtil.getPassword());
		assertEquals("", PrefName.getToken());
		assertEquals(lock.getString(R.string.pattern_password_error_to_logoff), ShadowToast.getTextOfLatestToast());
		assertTrue(started(lock, LoginActivity.class) != null);
		assertEquals("out", started(lock, MainActivity.class).getAction());
		assertTrue(lock.isFinishing());
		// The log-off request is sent asynchronously; polling waits until its devToken parameter
		// equals the signed-in user name.
		await("the log-off on the server", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				Map<String, String> out = server().lastParams("/helper/devToken/logout");
				return out != null && "zhangsan".equals(out.get("devToken"));
			}
		});
	}

	@Test
	public void forgotUnlocksWithTheLoginPasswordOnly() throws Exception {
		PatternLoginActivity lock = locked();
		lock.findViewById(R.id.pattern_forgot_tv).performClick();
		// Typing the pattern as text is refused: only the login password unlocks, and the lock
		// stays open.
		password("0,1,2,5,8");
		assertEquals(lock.getString(R.string.pattern_input_passwd_error), ShadowToast.getTextOfLatestToast());
		assertTrue(!lock.isFinishing());
		lock.findViewById(R.id.pattern_forgot_tv).performClick();
		password("Zs123456");
		assertTrue(lock.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
		// A correct password finishes the lock with RESULT_OK and also clears the stored pattern.
		assertNull(PatternUtil.getPassword());
	}

	/** Signed in with pattern 0,1,2,5,8 set, the lock screen as BaseActivityWithPattern opens it. */
	private static PatternLoginActivity locked() throws Exception {
		signIn("zhangsan", "Zs123456");
		PatternUtil.savePassword("0,1,2,5,8");
		return Robolectric.buildActivity(PatternLoginActivity.class).setup().get();
	}

	/** The intent of the latest started screen of that class, or null; other started screens are passed over. */
	static Intent started(Activity from, Class<?> screen) {
		// Pops started intents until one whose component class matches; the empty body means
		// non-matching intents are consumed and lost, and null comes back when the queue runs out.
		Intent i;
		while ((i = shadowOf(from).getNextStartedActivity()) != null && !screen.getName().equals(i.getComponent().getClassName())) {
		}
		return i;
	}

	static PatternLoginActivity asked(Activity from) {
		Intent i = started(from, PatternLoginActivity.class);
		// Fails the test when no lock screen was started.
		assertTrue(i != null);
		return Robolectric.buildActivity(PatternLoginActivity.class, i).setup().get();
	}

	/** Types into the login-password dialog and confirms. */
	static void password(String text) {
		// Relies on the latest dialog being the password dialog, with editText and btn_ok.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.editText)).setText(text);
		d.findViewById(R.id.btn_ok).performClick();
	}

	static String tip(Activity a) {
		return ((TextView) a.findViewById(R.id.pattern_tip)).getText().toString();
	}

	private static void setInForeground(boolean foreground) {
		// A single process entry named after the package, marked FOREGROUND or CACHED, is what
		// ActivityManager's running processes list returns afterwards.
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
		p.processName = RuntimeEnvironment.getApplication().getPackageName();
		p.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(p));
	}
}
