/*
 * Holds the notification service and removes the new-message notice by its fixed id; it never
 * posts one.
 */
package com.zallevan.officehelper.notification;

import android.app.NotificationManager;
import android.content.Context;

/**
 * 新消息通知
 */
public class NewMessageNotify {

	/** 新消息通知的id */
	private static final int NOTIFY_ID = 0x3001;

	private NotificationManager mManager;

	public NewMessageNotify(Context context) {
		mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 清除新消息通知
	 */
	public void clear() {
		// Cancelling while no such notice is showing has no effect.
		mManager.cancel(NOTIFY_ID);
	}
}
