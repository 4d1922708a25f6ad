package com.zallevan.officehelper;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.activity.LoginActivity;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * What the app's tests share: one stub server for the test JVM, waiting for the app's background work, and
 * signing in through the login screen as a user does.
 */
public final class AppTestSupport {

	private static StubServer server;

	private AppTestSupport() {
	}

	/** The stub server (started once), with the app's pref serverURL pointed at it. */
	public static synchronized StubServer server() throws IOException {
		if (server == null) {
			server = StubServer.start("127.0.0.1", 0, 0);
		}
		MyApplication.getPref().edit().putString(PrefName.PREF_SERVER_URL, server.url()).commit();
		return server;
	}

	/** Runs the main looper, letting background threads work, until the condition holds (20 s at most). */
	public static void await(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until {@code from} starts another screen, and returns that intent. */
	public static Intent nextStarted(final Activity from) throws Exception {
		final Intent[] started = new Intent[1];
		await(from.getClass().getSimpleName() + " to start a screen", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/**
	 * Signs in through the login screen (help pages already seen) and waits until it opens the next screen,
	 * after the post-login data refresh. Returns the intent of that screen.
	 */
	public static Intent signIn(String userId, String password) throws Exception {
		server();
		MyApplication.getPref().edit().putBoolean("hasShowHelp", true).commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.user_id)).setText(userId);
		((TextView) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.sign_in_button).performClick();
		Intent next = nextStarted(login);
		assertNotNull(next);
		return next;
	}

	/**
	 * Waits until the app asks to start (or stop) a service of this class and returns that request's intent
	 * (Robolectric only records it; the test then creates or destroys the service as the system would).
	 */
	public static Intent serviceRequest(final Class<? extends Service> cls, final boolean start) throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final Intent[] found = new Intent[1];
		await(cls.getSimpleName() + (start ? " to be started" : " to be stopped"), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Intent i; (i = start ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService()) != null; ) {
					if (i.getComponent().getClassName().equals(cls.getName())) {
						found[0] = i;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}
}
