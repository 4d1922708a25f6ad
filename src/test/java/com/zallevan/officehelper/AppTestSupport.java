package com.zallevan.officehelper;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.activity.LoginActivity;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.mina.ConnectionHandler;
import com.zallevan.officehelper.mina.MinaConnectionMgr;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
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
		resetContactStore();
		resetPushManager();
		return server;
	}

	/**
	 * The push connection manager is a process-wide singleton that keeps the prefs of the first test's
	 * Application: point it at this test's prefs (user id, push address).
	 */
	public static void resetPushManager() {
		try {
			Field prefs = MinaConnectionMgr.class.getDeclaredField("sharedPreferences");
			prefs.setAccessible(true);
			prefs.set(MinaConnectionMgr.INSTANCE, MyApplication.getPref());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The contact store is a process-wide singleton built with the first test's Application: point it at this
	 * test's Application (its database) and drop what the earlier tests cached or registered.
	 */
	public static void resetContactStore() {
		try {
			Field context = ContactDataUpdate.class.getDeclaredField("mContext");
			context.setAccessible(true);
			context.set(ContactDataUpdate.getInstance(), RuntimeEnvironment.getApplication());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		ContactDataUpdate.getInstance().setOnContactUpdatePushed(null);
		ContactsCache.getInstance().clearCache();
	}

	/** The shown texts of a view and its children, space-separated, as the user reads them. */
	public static String texts(View view) {
		StringBuilder b = new StringBuilder();
		collectTexts(view, b);
		return b.toString().trim();
	}

	private static void collectTexts(View view, StringBuilder b) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			b.append(((TextView) view).getText()).append(' ');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), b);
			}
		}
	}

	/** Hands a push line to the app on a worker thread, as its push connection (ConnectionHandler) does. */
	public static void handlePushLine(final String line) throws Exception {
		final Exception[] failed = new Exception[1];
		Thread push = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					new ConnectionHandler().messageReceived(null, line);
				} catch (Exception e) {
					failed[0] = e;
				}
			}
		});
		push.start();
		push.join();
		if (failed[0] != null) {
			throw failed[0];
		}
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

	/** Runs the main looper until the latest toast shows that text. */
	public static void awaitToast(final String text) throws Exception {
		await("the toast " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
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

	/** Gives the account that password on the stub server through its reset calls (to undo a test's change). */
	public static void setPassword(String userId, String password) throws IOException {
		String reset = server().url() + "/helper/password/";
		new URL(reset + "verificationPasswordReset?resetType=2&userId=" + userId).openStream().close();
		new URL(reset + "passwordReset?resetType=2&userId=" + userId + "&phoneUnique=" + server.lastResetCode(userId)
				+ "&password=" + URLEncoder.encode(password, "UTF-8")).openStream().close();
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
	 * Runs each start request the app made for a service of this class since the last call (Robolectric only
	 * records them), in a fresh instance, and drops the requests for other services.
	 */
	public static void runStartedServices(Class<? extends Service> cls) {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		for (Intent i; (i = app.getNextStartedService()) != null; ) {
			if (i.getComponent().getClassName().equals(cls.getName())) {
				Robolectric.buildService(cls, i).create().startCommand(0, 1);
			}
		}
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
