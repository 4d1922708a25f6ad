package com.zallevan.officehelper.base.exception;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理：reports the stack trace through ExceptionUpload, then hands the exception on to
 * the handler that was in place before (which ends the process).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";

	/**
	 * The upload runs on a worker thread; the crashing thread waits this long for it.
	 */
	private static final long UPLOAD_WAIT_MS = 3000;

	private static final CrashHandler INSTANCE = new CrashHandler();

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * Installs this handler as the default one (once), keeping the previous one to hand on to.
	 */
	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		Log.e(TAG, "uncaught exception in " + thread.getName() + "\n" + trace);
		try {
			ExceptionUpload.uploadException(trace.toString());
			Thread.sleep(UPLOAD_WAIT_MS);
		} catch (Throwable t) {
			Log.e(TAG, "exception report failed", t);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}
}
