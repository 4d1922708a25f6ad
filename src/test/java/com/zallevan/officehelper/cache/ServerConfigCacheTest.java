/*
 * Fetches the service address list from the stub server with updateConfigs and checks what the
 * static getters return. update() turns the asynchronous callbacks into a value, "finished" or the
 * failure message, by polling until one arrives. The test then nulls the in-memory list by
 * reflection to check the kept copy. Last, it points the server URL pref at an unreachable address
 * to check that a failed update keeps the list.
 */
package com.zallevan.officehelper.cache;

import static com.zallevan.officehelper.AppTestSupport.await;
import static com.zallevan.officehelper.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The service address list. */
@RunWith(RobolectricTestRunner.class)
public class ServerConfigCacheTest {

	private static String update() throws Exception {
		// outcome stays null until a callback runs; the array lets the anonymous class write it.
		final String[] outcome = new String[1];
		ServerConfigCache.getInstance().updateConfigs(new ServerConfigCache.OnUpdateFinish() {
			@Override
			public void onFinish() {
				outcome[0] = "finished";
			}

			@Override
			public void onFailed(String msg) {
				outcome[0] = msg;
			}
		});
		await("the address list", () -> outcome[0] != null);
		return outcome[0];
	}

	@Test
	public void updateFetchesAndKeepsTheListAndTheGettersAnswerFromIt() throws Exception {
		signIn("zhaoliu", "Zl123456");
		String base = PrefName.getServerUrl();
		assertEquals("finished", update());
		assertEquals(base + "/files", ServerConfigCache.getFileServerUrl());
		assertEquals(base, ServerConfigCache.getPublicServerUrl());
		assertNull(ServerConfigCache.getMeetingServerUrl()); // switched off
		assertNull(ServerConfigCache.getCalendarServerUrl()); // not in the list

		// after a restart (the in-memory list gone) the getters answer from the kept copy
		Field list = ServerConfigCache.class.getDeclaredField("mConfigList");
		list.setAccessible(true);
		// mConfigList is static, so set takes a null target.
		list.set(null, null);
		assertEquals(base + "/files", ServerConfigCache.getFileServerUrl());

		// a failed update keeps the list
		MyApplication.getPref().edit().putString(PrefName.PREF_SERVER_URL, "http://127.0.0.1:1").commit();
		assertEquals(MyApplication.getContext().getString(R.string.update_server_config_failed), update());
		assertEquals(base, ServerConfigCache.getPublicServerUrl());
	}
}
