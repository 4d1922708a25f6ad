/*
 * Shows log lines, sent from anywhere in the app through showLog, in a scrollable text view.
 * showLog sends a local broadcast. The LogReceiver is registered in onCreate and unregistered in
 * onDestroy, so messages are picked up only during that span. Each received message is stamped
 * with the current time and appended on the main thread.
 */
package com.zallevan.officehelper.activity.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.base.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志展示页面
 * 
 */
public class LogActivity extends BaseActivityWithPattern {

	/**
	 * showLog and the receiver's filter use this action and this extra key, so both sides must
	 * keep the same strings.
	 */
	public static final String ACTION_LOG_RECEIVER = "action.log.receiver";
	public static final String EXT_LOG_RECEIVER = "ext.log.receiver";
	private LogReceiver logReceiver;

	/**
	 * Bound to the main looper, so the text view is always updated on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Sent as a local broadcast, inside the app only. It is shown only while a LogActivity has its
	 * receiver registered; otherwise it is dropped.
	 */
	public static void showLog(String log) {
		Intent intent = new Intent(ACTION_LOG_RECEIVER);
		intent.putExtra(EXT_LOG_RECEIVER, log);
		LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_log);
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.log_tv)).setMovementMethod(ScrollingMovementMethod.getInstance());
		initReceiver();
	}

	private void initReceiver() {
		logReceiver = new LogReceiver();
		IntentFilter filter = new IntentFilter(ACTION_LOG_RECEIVER);
		LocalBroadcastManager.getInstance(this).registerReceiver(logReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// logReceiver is set only in initReceiver, so this check avoids unregistering a receiver
		// that was never created.
		if (logReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(logReceiver);
		}
		super.onDestroy();
	}

	public class LogReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each line is the local time as year-month-day hours:minutes:seconds, then a space,
			// the message and a newline.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			String time = simpleDateFormat.format(new Date());
			final String logLine = time + " "
					+ intent.getStringExtra(EXT_LOG_RECEIVER) + "\n";
			handler.post(new Runnable() {
				@Override
				public void run() {
					TextView logText = (TextView) findViewById(R.id.log_tv);
					// Rebuilds the whole text with the new line appended, so the view holds every
					// line received since the activity was created.
					logText.setText(logText.getText() + logLine);
				}
			});
		}
	}

}
