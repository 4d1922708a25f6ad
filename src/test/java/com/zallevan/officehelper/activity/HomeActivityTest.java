/*
 * Drives the app's start from the launcher under Robolectric: HomeActivity is built with a
 * MAIN/LAUNCHER intent and the test reads the intent of the screen it starts, then builds that
 * screen and checks what it starts in turn. The first test checks that a fresh start leads to the
 * login screen, that login opens the help pager, and that after its end button a second login
 * screen opens nothing. The second test signs in first and stores a pattern, then checks that a
 * cold start goes straight to the main screen, which asks for the pattern.
 */
package com.zallevan.officehelper.activity;

import static com.zallevan.officehelper.AppTestSupport.nextStarted;
import static com.zallevan.officehelper.AppTestSupport.server;
import static com.zallevan.officehelper.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.activity.helper.HelperActivity;
import com.zallevan.officehelper.activity.setting.pattern.PatternInitActivity;
import com.zallevan.officehelper.activity.setting.pattern.PatternLoginActivity;
import com.zallevan.officehelper.activity.setting.pattern.PatternUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/**
	 * nextStarted runs the main looper until HomeActivity starts another screen and fails after 20
	 * s, so this returns the intent of that first screen.
	 */
	private static Intent startFromLauncher() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return nextStarted(Robolectric.buildActivity(HomeActivity.class, launch).setup().get());
	}

	@Test
	public void firstRunShowsLoginWithTheHelpPagesOnce() throws Exception {
		// server() points serverURL at the shared stub server and resets the shared singletons
		// before HomeActivity reads any of them.
		server();
		Intent next = startFromLauncher();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		// On a first run the login screen opens the help pages by itself, so its first started
		// activity must be HelperActivity.
		Intent help = shadowOf(login).getNextStartedActivity();
		assertEquals(HelperActivity.class.getName(), help.getComponent().getClassName());
		HelperActivity helper = Robolectric.buildActivity(HelperActivity.class, help).setup().get();
		ViewPager pager = (ViewPager) helper.findViewById(R.id.helper_vp);
		assertEquals(4, pager.getAdapter().getCount());
		// Jumps to the last of the 4 pages (index 3) without animation; idle lets the pager lay
		// out that page's view.
		pager.setCurrentItem(3, false);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View end = null;
		// The pager keeps more than one page view as a child, so the end button is taken from the
		// page where it is visible; if none is, end stays null and the click throws.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.helper_fragment_end_bt);
			if (button.getVisibility() == View.VISIBLE) {
				end = button;
			}
		}
		end.performClick();
		assertTrue(helper.isFinishing());

		// A second login screen starts no activity at all, which shows the help pages are shown
		// only once.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void rememberedSessionOpensMainAndAsksThePatternAfterAColdStart() throws Exception {
		assertEquals(PatternInitActivity.class.getName(),
				signIn("zhaoliu", "Zl123456").getComponent().getClassName());
		// signIn lands on PatternInitActivity; these two calls store a pattern as set up, as that
		// screen would after drawing one.
		PatternUtil.setPasswordHadInit();
		PatternUtil.savePassword("0124");

		// The session stored by signIn makes this cold start open MainActivity instead of the
		// login screen.
		Intent next = startFromLauncher();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Because a pattern is stored, MainActivity starts PatternLoginActivity as soon as it is
		// created.
		Intent asked = shadowOf(main).getNextStartedActivity();
		assertEquals(PatternLoginActivity.class.getName(), asked.getComponent().getClassName());
	}
}
