/*
 * Tests the version check and the app's own update against the StubServer. When a login screen
 * starts, or when the user picks the version row in settings, the app asks for the latest version.
 * offer() waits for the resulting alert. Accepting it posts a progress notification, and running
 * the started FileDownloadService downloads the package and then starts an install intent. After
 * each test the latest version is set back to "1.0.0" so that later tests see no newer version.
 */
package com.zallevan.officehelper.setting;

import static com.zallevan.officehelper.AppTestSupport.await;
import static com.zallevan.officehelper.AppTestSupport.server;
import static com.zallevan.officehelper.AppTestSupport.runStartedServices;
import static com.zallevan.officehelper.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.activity.LoginActivity;
import com.zallevan.officehelper.activity.MainActivity;
import com.zallevan.officehelper.activity.setting.pattern.PatternUtil;
import com.zallevan.officehelper.services.FileDownloadService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The version check and the app's own update. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

	@After
	public void noNewerVersion() throws Exception {
		// "1.0.0" is assumed not to be newer than the app, so later screens offer nothing.
		server().setLatestVersion("1.0.0", false);
	}

	private static AlertDialog offer() throws Exception {
		// ProgressDialog extends AlertDialog, so a showing progress dialog is excluded and the
		// wait continues until the offer itself appears.
		await("the offer of the new version", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void checkAtStartIsSilentUntilTheServerHasANewerVersion() throws Exception {
		// The server is obtained before the first screen is built, while it still has nothing
		// newer.
		server();
		Robolectric.buildActivity(LoginActivity.class).setup();
		server().setLatestVersion("9.9.9", false);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The title is the found-new-version string followed by the version, for example that
		// string plus "9.9.9".
		assertEquals(login.getString(R.string.setting_about_update_found_new_version) + "9.9.9",
				shadowOf(offer()).getTitle().toString());
		// the first screen, asked while the server had nothing newer, showed nothing
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void newerVersionFromSettingsDownloadsWithProgressThenInstalls() throws Exception {
		PatternUtil.setPasswordHadInit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signIn("zhaoliu", "Zl123456")).setup().get();
		server().setLatestVersion("9.9.9", false);
		// The click opens the settings tab, and idling lets it draw before the version row is
		// clicked.
		main.findViewById(R.id.re_seting).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.re_version).performClick();
		offer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Accepting the offer posts a progress notification titled with the app name, with a
		// maximum of 100.
		Notification progress = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(main.getString(R.string.app_name), progress.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));

		// The download only runs once the started FileDownloadService is executed.
		runStartedServices(FileDownloadService.class);
		Intent[] install = new Intent[1];
		// The array holds the intent because a lambda can only assign through an effectively final
		// reference.
		await("the install intent", () -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		assertTrue(apk.getName(), apk.getName().endsWith("_9.9.9.apk"));
		// The downloaded file must be exactly as long as the stub package the server serves for
		// this version.
		assertEquals(new File("stubs/data/files/apps/notes_1.0.apk").length(), apk.length());
		// Once the install intent is started, the progress notification has been removed.
		assertEquals(0, shadowOf(notifications).size());
	}
}
