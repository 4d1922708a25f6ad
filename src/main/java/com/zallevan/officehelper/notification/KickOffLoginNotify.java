/*
 * Holds the notification service and removes the kicked-off notice by its fixed id; this class
 * never posts the notice.
 */
package com.zallevan.officehelper.notification;

import android.app.NotificationManager;
import android.content.Context;

/**
 * 被PC登录踢下线的通知
 */
public class KickOffLoginNotify {

	/** 踢下线通知的id */
	private static final int NOTIFY_ID = 0x3003;

	private NotificationManager mManager;

	public KickOffLoginNotify(Context context) {
		mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 清除踢下线通知
	 */
	public void clear() {
		// Cancelling an id while no such notice is showing has no effect.
		mManager.cancel(NOTIFY_ID);
	}
}
