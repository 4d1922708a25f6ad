/*
 * Checks that CrashHandler reports an uncaught exception to a local StubServer and then passes the
 * same throwable to the default handler installed before it. The app's server URL pref is pointed
 * at the stub and a recording handler is installed. CrashHandler is then initialised twice, and
 * uncaughtException is called directly on the current thread, so no thread dies. The default
 * handler is JVM-wide, so the original one is restored and the server stopped in finally.
 */
package com.zallevan.officehelper.base.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	/**
	 * An uncaught exception is reported to the server with its stack trace, then handed on to the
	 * handler that was in place before.
	 */
	@Test
	public void crashIsReportedThenHandedOn() throws Exception {
		// Port 0 lets the stub take any free port; url() gives the real address.
		StubServer server = StubServer.start("localhost", 0, 0);
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		try {
			MyApplication.getPref().edit().putString(PrefName.PREF_SERVER_URL, server.url()).commit();
			final AtomicReference<Throwable> handedOn = new AtomicReference<Throwable>();
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread t, Throwable e) {
					handedOn.set(e);
				}
			});
			CrashHandler.getInstance().init(MyApplication.getContext());
			// The second init must not chain the handler onto itself: exactly one report is
			// expected below.
			CrashHandler.getInstance().init(MyApplication.getContext());

			IllegalStateException crash = new IllegalStateException("boom in the contact tree");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

			assertSame(crash, handedOn.get());
			List<Map<String, String>> reports = server.exceptionReports();
			assertEquals(1, reports.size());
			assertEquals("crash_exit", reports.get(0).get("type"));
			assertTrue(reports.get(0).get("expContent").contains("IllegalStateException: boom in the contact tree"));
			// The stack trace holds this test method's frame because the exception was created
			// here.
			assertTrue(reports.get(0).get("expContent").contains("CrashHandlerTest.crashIsReportedThenHandedOn"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
			server.stop();
		}
	}
}
