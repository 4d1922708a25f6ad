/*
 * Covers the two ways a session ends: the server rejecting the remembered token, and the user
 * logging off from the personal screen. The first test expires tokens on the stub server,
 * cold-starts HomeActivity and then MainActivity, and waits for the token to clear and the dialog
 * to appear. The second signs in, logs off, and checks the login screen, the emptied token, the
 * server-side drop and the stopped services. The third resets the push manager's private session
 * by reflection and checks that disconnect after an init with nothing to connect does not throw.
 */
package com.zallevan.officehelper.base;

import static com.zallevan.officehelper.AppTestSupport.await;
import static com.zallevan.officehelper.AppTestSupport.nextStarted;
import static com.zallevan.officehelper.AppTestSupport.server;
import static com.zallevan.officehelper.AppTestSupport.serviceRequest;
import static com.zallevan.officehelper.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.activity.HomeActivity;
import com.zallevan.officehelper.activity.LoginActivity;
import com.zallevan.officehelper.activity.MainActivity;
import com.zallevan.officehelper.activity.personal.PersonalActivity;
import com.zallevan.officehelper.activity.setting.pattern.PatternUtil;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.message.DataUpdateService;
import com.zallevan.officehelper.mina.MinaConnectionMgr;
import com.zallevan.officehelper.mina.PushMessageService;
import com.zallevan.officehelper.services.DownloadListService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

/** The session ends by the server (force 9) or by logging off. */
@RunWith(RobolectricTestRunner.class)
public class SessionEndTest {

	private static boolean serverKnows(String token) throws Exception {
		// The user info request goes straight to the stub server with the given token, bypassing
		// the app.
		try (InputStream in = new URL(server().url() + "/helper/user/getUserInfo?token=" + token).openStream()) {
			// The \A delimiter makes Scanner return the whole body at once; the token counts as
			// known unless the body holds "force":9, and an empty body makes next throw.
			return !new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("\"force\":9");
		}
	}

	private static AlertDialog latestDialog() {
		// Dialogs shown from posted tasks exist only after the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void expiredSessionIsClearedAndTheUserAskedToLogInAgain() throws Exception {
		PatternUtil.setPasswordHadInit();
		signIn("zhaoliu", "Zl123456");
		server().expireTokens();
		// a cold start with the remembered (now expired) session
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Intent next = nextStarted(Robolectric.buildActivity(HomeActivity.class, launch).setup().get());
		Robolectric.buildActivity(MainActivity.class, next).setup();
		// The token is cleared only after the server's answer arrives, so the test polls.
		await("the session to end", () -> PrefName.getToken().isEmpty());
		assertEquals("Your session has ended, please log in again.", shadowOf(latestDialog()).getMessage().toString());
		serviceRequest(PushMessageService.class, false);
	}

	@Test
	public void logOffTellsTheServerEndsSessionPushAndServicesAndShowsLogin() throws Exception {
		PatternUtil.setPasswordHadInit();
		// signIn returns the intent that main is started with.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, signIn("zhaoliu", "Zl123456")).setup();
		String token = PrefName.getToken();
		// The server must accept the token before log-off, or the later check that it dropped it
		// would prove nothing.
		assertTrue(serverKnows(token));

		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		personal.findViewById(R.id.logoff).performClick();
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The personal screen's next intent goes to the existing main, which then starts
		// LoginActivity.
		main.newIntent(nextStarted(personal));
		assertEquals(LoginActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", PrefName.getToken());
		// The token was captured before log-off because the prefs copy is now empty.
		await("the server to drop the session", () -> !serverKnows(token));
		Set<String> stopped = new HashSet<String>();
		// getNextStoppedService consumes entries, so the names are gathered into a set across
		// polls; the three stops may come in any order and at different times.
		await("push and the services to be stopped", () -> {
			for (Intent i; (i = shadowOf(personal.getApplication()).getNextStoppedService()) != null; ) {
				stopped.add(i.getComponent().getClassName());
			}
			return stopped.containsAll(Arrays.asList(PushMessageService.class.getName(),
					DataUpdateService.class.getName(), DownloadListService.class.getName()));
		});
	}

	/** A log-off before the push connection was ever made (as in a fresh process) stops it without failing. */
	@Test
	public void pushThatNeverConnectedStopsCleanly() throws Exception {
		// Nulling the singleton's private session by reflection reproduces a process where push
		// never connected.
		Field session = MinaConnectionMgr.class.getDeclaredField("session");
		session.setAccessible(true);
		session.set(MinaConnectionMgr.INSTANCE, null);
		MinaConnectionMgr.INSTANCE.init(); // no session token: nothing to connect
		// The test passes as long as disconnect does not throw.
		MinaConnectionMgr.INSTANCE.disconnect();
	}
}
