/*
 * Checks the main screen's bottom tab bar after a sign-in through the stub server: clicking each
 * of the three tabs sets the title, selects that tab's icon, colours its label and shows only its
 * page in the fragment container. It then recreates the activity and checks the container still
 * holds three pages and the tabs still switch, and finally that Back starts the home screen while
 * the activity stays unfinished.
 */
package com.zallevan.officehelper.activity;

import static com.zallevan.officehelper.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.activity.setting.pattern.PatternUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Asserts that exactly the tab at index selected is on (0 app, 1 contacts, 2 settings): the
	 * title equals that string, only its icon is selected, only its label has main_title_color and
	 * only its page is visible. For example, selected 2 means settings on and the app and contacts
	 * tabs off.
	 */
	private static void assertTab(MainActivity main, int title, int selected) {
		assertEquals(main.getString(title), ((TextView) main.findViewById(R.id.main_title_textview)).getText().toString());
		int[] icons = {R.id.iv_app, R.id.iv_contact_list, R.id.iv_setting};
		int[] labels = {R.id.tv_app, R.id.tv_contact_list, R.id.tv_setting};
		ViewGroup pages = (ViewGroup) main.findViewById(R.id.fragment_container);
		for (int i = 0; i < 3; i++) {
			boolean on = i == selected;
			assertEquals(on, main.findViewById(icons[i]).isSelected());
			assertEquals(main.getResources().getColor(on ? R.color.main_title_color : R.color.main_title_text_color_false),
					((TextView) main.findViewById(labels[i])).getCurrentTextColor());
			// Relies on the container holding the three pages in tab order, child i for tab i.
			assertEquals(on, pages.getChildAt(i).getVisibility() == View.VISIBLE);
		}
	}

	@Test
	public void tabsSwitchWithTitleAndSelectionAndBackSendsTheAppHome() throws Exception {
		// Marking the pattern as set up makes signIn open MainActivity instead of
		// PatternInitActivity.
		PatternUtil.setPasswordHadInit();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, signIn("zhaoliu", "Zl123456")).setup();
		MainActivity main = controller.get();
		// Each row is the tab's click target, its expected title and its index; the app tab comes
		// last so switching back to the first tab is checked too.
		int[][] tabs = {{R.id.re_contact_list, R.string.main_contact, 1}, {R.id.re_seting, R.string.main_setting, 2},
				{R.id.re_app, R.string.main_app, 0}};
		for (int[] tab : tabs) {
			main.findViewById(tab[0]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTab(main, tab[1], tab[2]);
		}
		// recreated (e.g. rotated) on the settings tab: the restored tabs are used, not added to
		main.findViewById(R.id.re_seting).performClick();
		// recreate destroys the activity and builds a new one from the saved state, so main has to
		// be taken from the controller again.
		main = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		// A count above 3 would mean pages were added on top of the restored ones.
		assertEquals(3, ((ViewGroup) main.findViewById(R.id.fragment_container)).getChildCount());
		main.findViewById(R.id.re_contact_list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTab(main, R.string.main_contact, 1);

		// onKeyDown returns true, consuming Back; the activity starts the HOME intent instead of
		// finishing.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Intent home = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(main.isFinishing());
	}
}
