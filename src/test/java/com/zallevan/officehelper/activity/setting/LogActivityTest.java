/*
 * Checks that the log screen shows push heartbeats while it is open and no longer changes once it
 * is destroyed, and that log lines never go out as global broadcasts. After sign-in the push
 * service is created, and the test waits until the stub server reports the user online. It then
 * opens LogActivity, pushes a heartbeat and waits for it on screen. Next it destroys the screen,
 * registers its own local receiver for the log action and pushes again. The finally block destroys
 * the service, so its connection does not outlive the test.
 */
package com.zallevan.officehelper.activity.setting;

import static com.zallevan.officehelper.AppTestSupport.await;
import static com.zallevan.officehelper.AppTestSupport.server;
import static com.zallevan.officehelper.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.mina.PushMessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.Callable;

/** The log screen. */
@RunWith(RobolectricTestRunner.class)
public class LogActivityTest {

	@Test
	public void showsThePushHeartbeatsWhileItIsOpen() throws Exception {
		signIn("zhangsan", "Zs123456");
		ServiceController<PushMessageService> push = Robolectric.buildService(PushMessageService.class).create();
		try {
			// The push connection is made asynchronously after create, so the test polls the stub
			// server instead of asserting at once.
			await("the push connection", new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					return server().isOnline("zhangsan");
				}
			});
			ActivityController<LogActivity> log = Robolectric.buildActivity(LogActivity.class).setup();
			final TextView text = (TextView) log.get().findViewById(R.id.log_tv);
			server().push("zhangsan", "heartbeat");
			await("the heartbeat on the screen", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return text.getText().toString().endsWith("---heartbeat\n");
				}
			});
			// matches needs the whole text; since . does not match a newline, exactly one line may
			// be shown: date, time, a space, anything, then ---heartbeat.
			assertTrue(text.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d .*---heartbeat\n"));
			// the log lines stay inside the app: none went out as a system-wide broadcast
			for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				assertFalse(LogActivity.ACTION_LOG_RECEIVER.equals(i.getAction()));
			}
			// Snapshot taken while the screen is still alive, compared after it is destroyed.
			String shown = text.getText().toString();
			log.pause().stop().destroy();
			// A one-element array lets the anonymous receiver count, since it can only capture
			// effectively final locals.
			final int[] sent = new int[1];
			BroadcastReceiver counter = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					sent[0]++;
				}
			};
			LocalBroadcastManager local = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
			local.registerReceiver(counter, new IntentFilter(LogActivity.ACTION_LOG_RECEIVER));
			server().push("zhangsan", "heartbeat");
			// Waiting for the counter proves the second heartbeat was broadcast, so an unchanged
			// text below means the destroyed screen stopped listening, not that nothing was sent.
			await("the second heartbeat's broadcast", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return sent[0] >= 1;
				}
			});
			local.unregisterReceiver(counter);
			assertEquals(shown, text.getText().toString());
		} finally {
			push.destroy();
		}
	}
}
