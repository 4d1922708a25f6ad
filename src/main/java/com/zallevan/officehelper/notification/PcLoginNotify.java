/*
 * Builds and posts the PC-login notice with text that was set beforehand, or removes it. Both use
 * the same fixed id, so a new notice replaces one that is already showing. setMsgContent returns
 * this so that it can be chained before show.
 */
package com.zallevan.officehelper.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.activity.MainActivity;
import com.zallevan.officehelper.constants.PrefName;

/**
 * PC端登录提醒的通知，点击打开MainActivity
 */
public class PcLoginNotify {

	/** PC登录通知的id */
	private static final int NOTIFY_ID = 0x3002;

	/** MainActivity.onNewIntent 处理的通知点击action */
	private static final String ACTION_OPEN_MAIN = "com.zallevan.officehelper.MainActivity";

	private Context mContext;
	private NotificationManager mManager;
	private String mMsgContent;

	public PcLoginNotify(Context context) {
		mContext = context;
		mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public PcLoginNotify setMsgContent(String msgContent) {
		mMsgContent = msgContent;
		return this;
	}

	/**
	 * 显示通知；设置里关闭了系统通知时不显示
	 */
	public void show() {
		if (!PrefName.getIsSystemsNotify()) {
			return;
		}
		Intent intent = new Intent(mContext, MainActivity.class);
		intent.setAction(ACTION_OPEN_MAIN);
		// Required when the context is not an activity; starting an activity from a service or
		// application context needs a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_UPDATE_CURRENT refreshes an existing matching PendingIntent; from API level M on,
		// FLAG_IMMUTABLE is added because newer platforms require a mutability flag.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		// If setMsgContent was never called, mMsgContent is null and the notice shows only its
		// title.
		Notification notification = new Notification.Builder(mContext)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(mContext.getString(R.string.app_name))
				.setContentText(mMsgContent)
				.setContentIntent(PendingIntent.getActivity(mContext, NOTIFY_ID, intent, flags))
				.setAutoCancel(true)
				.build();
		mManager.notify(NOTIFY_ID, notification);
	}

	/**
	 * 清除PC登录通知
	 */
	public void clear() {
		mManager.cancel(NOTIFY_ID);
	}
}
