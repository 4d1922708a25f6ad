/*
 * Shows one ongoing progress notification under a fixed id while a download runs, updates it from
 * the download thread and removes it when the download ends. addDownloadNotify must come first:
 * before it runs, and again after removeDownloadNotify, updates are dropped because the builder is
 * null. All three methods are synchronized, so the builder and the throttle fields stay consistent
 * across threads.
 */
package com.zallevan.officehelper.widget;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;

/**
 * 应用自身更新下载的进度通知
 */
public class DownlaodNotify {

	/** 下载通知的id */
	private static final int NOTIFY_ID = 0x3004;

	/** 两次刷新进度的最短间隔(ms)，下载线程每1%都会调用一次 */
	private static final long UPDATE_INTERVAL = 1000;

	private Context mContext;
	private NotificationManager mManager;
	private Notification.Builder mBuilder;
	private int mLastPercent;
	private long mLastUpdateTime;

	public DownlaodNotify(Context context) {
		mContext = context;
		mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 显示下载通知，进度从0开始
	 */
	public synchronized void addDownloadNotify(String title) {
		mBuilder = new Notification.Builder(mContext)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(title)
				.setContentText("0%")
				.setOngoing(true)
				.setProgress(100, 0, false);
		mLastPercent = 0;
		mLastUpdateTime = SystemClock.elapsedRealtime();
		mManager.notify(NOTIFY_ID, mBuilder.build());
	}

	/**
	 * 更新下载进度，间隔不足UPDATE_INTERVAL的更新被跳过(100%除外)
	 */
	public synchronized void updateDownloadNotify(int percent) {
		// A percent equal to the last one shown is dropped.
		if (mBuilder == null || percent == mLastPercent) {
			return;
		}
		long now = SystemClock.elapsedRealtime();
		// Throttle example: if the last update was at 0 ms, 37% at 600 ms is skipped and 38% at
		// 1000 ms is shown. 100% skips the timing check, so the bar can end full.
		if (percent < 100 && now - mLastUpdateTime < UPDATE_INTERVAL) {
			return;
		}
		mLastPercent = percent;
		mLastUpdateTime = now;
		mBuilder.setProgress(100, percent, false).setContentText(percent + "%");
		mManager.notify(NOTIFY_ID, mBuilder.build());
	}

	/**
	 * 下载结束，移除通知
	 */
	public synchronized void removeDownloadNotify() {
		mBuilder = null;
		mManager.cancel(NOTIFY_ID);
	}
}
