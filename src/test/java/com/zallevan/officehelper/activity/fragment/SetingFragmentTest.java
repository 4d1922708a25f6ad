/*
 * Signs in and checks the settings tab of the main screen: the user's name, job, app version and
 * language label, the avatar load, the two notification switches keeping their state in a rebuilt
 * screen, the screen each row starts, and the version check. settingsTab builds a fresh
 * MainActivity, selects the settings tab and drains the intents already started, so later
 * assertions see only what the taps start.
 */
package com.zallevan.officehelper.activity.fragment;

import static com.zallevan.officehelper.AppTestSupport.await;
import static com.zallevan.officehelper.AppTestSupport.awaitToast;
import static com.zallevan.officehelper.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.activity.MainActivity;
import com.zallevan.officehelper.activity.ServerActivity;
import com.zallevan.officehelper.activity.personal.PersonalActivity;
import com.zallevan.officehelper.activity.setting.DownLoadManagerActivity;
import com.zallevan.officehelper.activity.setting.IdeaFeedBackActivity;
import com.zallevan.officehelper.activity.setting.LanguageSettingActivity;
import com.zallevan.officehelper.activity.setting.pattern.SettingPatternActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** The settings tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SetingFragmentTest {

	@Test
	public void showsTheUserKeepsSwitchesOpensRowsAndAsksForANewVersion() throws Exception {
		signIn("zhangsan", "Zs123456");
		final MainActivity main = settingsTab();
		assertEquals("张三", text(main, R.id.tv_name));
		assertEquals("Dev - Mobile  工程师", text(main, R.id.tv_job));
		assertEquals("Version  1.0.0", text(main, R.id.version));
		assertEquals(main.getString(R.string.setting_language_by_system), text(main, R.id.tv_lang));
		// The avatar loads in the background; the wait ends once the image view holds a
		// BitmapDrawable.
		await("the avatar", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ImageView) main.findViewById(R.id.iv_photo)).getDrawable() instanceof BitmapDrawable;
			}
		});

		// message push starts off, system notices on: turn both over, then open the tab again
		main.findViewById(R.id.iv_switch_close_notification_msg).performClick();
		main.findViewById(R.id.iv_switch_open_systems).performClick();
		// A second MainActivity reads the switch states back, so they must have been saved, not
		// only toggled in the views.
		final MainActivity again = settingsTab();
		// Each switch is a pair of views with one visible: message push now shows its open view,
		// and system notices show their close view.
		assertEquals(View.VISIBLE, again.findViewById(R.id.iv_switch_open_notification_msg).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.iv_switch_close_notification_msg).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.iv_switch_close_systems).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.iv_switch_open_systems).getVisibility());

		int[] rows = {R.id.personal_info, R.id.download_manager, R.id.re_password_patarn, R.id.re_lanague,
				R.id.re_feedback, R.id.re_server};
		Class<?>[] screens = {PersonalActivity.class, DownLoadManagerActivity.class, SettingPatternActivity.class,
				LanguageSettingActivity.class, IdeaFeedBackActivity.class, ServerActivity.class};
		// rows and screens are parallel arrays: the row at each index must start the screen at the
		// same index.
		for (int i = 0; i < rows.length; i++) {
			again.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		}

		again.findViewById(R.id.re_version).performClick();
		// The version row asks for a newer version; with none available a toast appears, which is
		// waited for because the check is asynchronous.
		awaitToast(again.getString(R.string.setting_about_update_no_new_version));
	}

	/** A main screen with its settings tab chosen, nothing else started yet. */
	private static MainActivity settingsTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.re_seting).performClick();
		// Empties the queue of started activities left by setup and the tab switch, so the
		// caller's first read sees only intents it caused.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		return main;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
