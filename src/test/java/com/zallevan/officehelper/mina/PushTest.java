/*
 * Exercises the push connection of the MinaConnectionMgr.INSTANCE singleton against the
 * StubServer. Before each test, zhaoliu is signed in through MainActivity, PushMessageService is
 * created, and setup waits until the server reports the user online. After each test the singleton
 * is disconnected. Most tests send a line through server.push and wait for its effect: a log
 * broadcast, a notification, a dialog with the activity hops that follow it, or a redrawn grid.
 * The last three tests read the singleton's private session, connector and executorService fields
 * by reflection.
 */
package com.zallevan.officehelper.mina;

import static com.zallevan.officehelper.AppTestSupport.await;
import static com.zallevan.officehelper.AppTestSupport.server;
import static com.zallevan.officehelper.AppTestSupport.serviceRequest;
import static com.zallevan.officehelper.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.GridView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.activity.LoginActivity;
import com.zallevan.officehelper.activity.MainActivity;
import com.zallevan.officehelper.activity.setting.ActivityNull;
import com.zallevan.officehelper.activity.setting.LogActivity;
import com.zallevan.officehelper.activity.setting.pattern.PatternUtil;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.message.MessageDataUpdate;

import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** The push connection and its commands. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Assigned from AppTestSupport.server() before each test.
	 */
	private StubServer server;
	/**
	 * The controller is kept so that tests can pause and resume the screen and hand it a new
	 * intent.
	 */
	private ActivityController<MainActivity> main;
	/**
	 * The controller is kept so that the kicked-off test can destroy the service.
	 */
	private ServiceController<PushMessageService> push;

	@Before
	public void signInAndConnect() throws Exception {
		server = server();
		PatternUtil.setPasswordHadInit();
		main = Robolectric.buildActivity(MainActivity.class, signIn("zhaoliu", "Zl123456")).setup();
		push = Robolectric.buildService(PushMessageService.class, serviceRequest(PushMessageService.class, true)).create();
		// Tests that push rely on this wait, because a line can only reach a user the server sees
		// online.
		await("the push connection", () -> server.isOnline("zhaoliu"));
	}

	@After
	public void disconnect() {
		// INSTANCE outlives each test, so its connection is ended here to keep it from carrying
		// into the next test.
		MinaConnectionMgr.INSTANCE.disconnect();
	}

	/**
	 * Builds the two-level envelope: the outer object has mt 1, and mc is the string form of an
	 * object whose md is "IM" and whose ob is itself the string form of {type, content}. For
	 * example, imLine(3, "Signed in elsewhere") gives mc as JSON text that holds ob as JSON text
	 * again, not as nested objects.
	 */
	private static String imLine(int type, String content) throws Exception {
		String ob = new JSONObject().put("type", type).put("content", content).toString();
		return new JSONObject().put("mt", 1).put("mc", new JSONObject().put("md", "IM").put("ob", ob).toString()).toString();
	}

	@Test
	public void heartbeatsAreLogged() throws Exception {
		// The list is synchronized because the receiver adds to it while the polling await reads
		// it.
		List<String> log = Collections.synchronizedList(new ArrayList<String>());
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				log.add(intent.getStringExtra(LogActivity.EXT_LOG_RECEIVER));
			}
		};
		LocalBroadcastManager.getInstance(MyApplication.getContext()).registerReceiver(receiver,
				new IntentFilter(LogActivity.ACTION_LOG_RECEIVER));
		// With a 1-second interval a heartbeat arrives quickly. The finally block puts back 60
		// seconds and unregisters the receiver so that neither change reaches later tests.
		server.setHeartbeatSeconds(1);
		try {
			await("a heartbeat in the log", () -> !log.isEmpty());
			assertTrue(log.get(0).endsWith("heartbeat"));
		} finally {
			server.setHeartbeatSeconds(60);
			LocalBroadcastManager.getInstance(MyApplication.getContext()).unregisterReceiver(receiver);
		}
	}

	@Test
	public void pcLoginNoticePostsANotificationWhileTheAppIsInTheBackground() throws Exception {
		// The app's own process is reported with IMPORTANCE_CACHED, which makes the app look like
		// it is in the background.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				MyApplication.getContext().getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) MyApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
		NotificationManager notifications = (NotificationManager) MyApplication.getContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Type 1 is the line whose content becomes the notification text checked below.
		assertTrue(server.push("zhaoliu", imLine(1, "Signed in on a PC")));
		await("the notification", () -> shadowOf(notifications).size() == 1);
		Notification posted = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Signed in on a PC", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The tap target is the intent saved in the notification's PendingIntent, and its action
		// is checked.
		Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals("com.zallevan.officehelper.MainActivity", tap.getAction());
	}

	@Test
	public void kickedOffClearsTheSessionAndReturnsToLogin() throws Exception {
		// After a type 3 line, the stored token is emptied.
		assertTrue(server.push("zhaoliu", imLine(3, "Signed in elsewhere")));
		await("the session to end", () -> PrefName.getToken().isEmpty());
		// The service is destroyed with the request built with false, and the test then waits
		// until the server sees the user offline.
		push.withIntent(serviceRequest(PushMessageService.class, false)).destroy();
		await("the push connection to close", () -> !server.isOnline("zhaoliu"));

		android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Signed in elsewhere", shadowOf(dialog).getMessage().toString());
		// Pressing OK and idling the main looper starts an activity. That intent is fed back to
		// MainActivity, which then starts ActivityNull, and ActivityNull in turn starts
		// LoginActivity.
		dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.newIntent(shadowOf(main.get()).getNextStartedActivity());
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(ActivityNull.class.getName(), next.getComponent().getClassName());
		ActivityNull hop = Robolectric.buildActivity(ActivityNull.class, next).setup().get();
		assertEquals(LoginActivity.class.getName(), shadowOf(hop).getNextStartedActivity().getComponent().getClassName());

		// signing in again connects the push again
		Robolectric.buildActivity(MainActivity.class, signIn("zhaoliu", "Zl123456")).setup();
		// A fresh sign-in and a newly created service must bring the user online again.
		Robolectric.buildService(PushMessageService.class, serviceRequest(PushMessageService.class, true)).create();
		await("the push connection again", () -> server.isOnline("zhaoliu"));
	}

	@Test
	public void newMessagesRefreshTheAppGrid() throws Exception {
		GridView grid = (GridView) main.get().findViewById(R.id.app_layout);
		// Called with null so that, after the pause and resume, the grid starts out with 0 items.
		MessageDataUpdate.getInstance().insertUnReadSize(null);
		main.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, grid.getAdapter().getCount());

		// An mt 0 line, unlike the IM lines above, must make the grid redraw with 2 items.
		assertTrue(server.push("zhaoliu", "{\"mt\":0,\"mc\":\"new mail\"}"));
		await("the grid to be redrawn", () -> grid.getAdapter().getCount() == 2);
	}

	/**
	 * Opens a private field of MinaConnectionMgr. getDeclaredField throws NoSuchFieldException if
	 * the field is renamed.
	 */
	private static Field field(String name) throws Exception {
		Field f = MinaConnectionMgr.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	@Test
	public void initRightAfterADisconnectConnectsAgain() throws Exception {
		Field session = field("session");
		Object old = session.get(MinaConnectionMgr.INSTANCE);
		synchronized (MinaConnectionMgr.INSTANCE) { // a build still running: its pool has not ended yet
			MinaConnectionMgr.INSTANCE.init();
			// The pause lets the first init start before disconnect and the second init are called
			// while the monitor is still held.
			Thread.sleep(200);
			MinaConnectionMgr.INSTANCE.disconnect();
			MinaConnectionMgr.INSTANCE.init();
		}
		await("a new push connection", () -> {
			IoSession s = (IoSession) session.get(MinaConnectionMgr.INSTANCE);
			// Success needs a session that differs from the one before, is non-null and is
			// connected.
			return s != old && s != null && s.isConnected();
		});
	}

	@Test
	public void reconnectAfterAnIdleCloseDisposesTheOldConnector() throws Exception {
		Field connector = field("connector");
		NioSocketConnector old = (NioSocketConnector) connector.get(MinaConnectionMgr.INSTANCE);
		// A fresh ConnectionHandler is told that the current connector's first managed session is
		// BOTH_IDLE, which must close the connection.
		new ConnectionHandler().sessionIdle(old.getManagedSessions().values().iterator().next(), IdleStatus.BOTH_IDLE);
		await("the connection to close", () -> !old.isActive());
		// init after the idle close must replace the connector and dispose the old one.
		MinaConnectionMgr.INSTANCE.init();
		await("a new connector", () -> connector.get(MinaConnectionMgr.INSTANCE) != old);
		assertTrue(old.isDisposed());
	}

	@Test
	public void disconnectEndsTheConnectRetries() throws Exception {
		MinaConnectionMgr.INSTANCE.disconnect();
		MyApplication.getPref().edit().putInt("minaPort", 1).commit(); // nothing listens there
		// Switching the network status on starts connect attempts against a port with no listener,
		// so they keep failing.
		MinaConnectionMgr.INSTANCE.changeNetworkStatus(true);
		try {
			Thread.sleep(500);
			MinaConnectionMgr.INSTANCE.disconnect();
			// disconnect must let the executor end within 10 seconds. The finally block switches
			// the network status back off.
			assertTrue(((ExecutorService) field("executorService").get(MinaConnectionMgr.INSTANCE)).awaitTermination(10, TimeUnit.SECONDS));
		} finally {
			MinaConnectionMgr.INSTANCE.changeNetworkStatus(false);
		}
	}
}
