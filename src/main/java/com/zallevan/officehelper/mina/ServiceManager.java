/*
 * Starts and stops the push service from one background thread, with the explicit service class
 * set on the intent. Requests run in the order they are submitted.
 */
package com.zallevan.officehelper.mina;

import android.content.Context;
import android.content.Intent;

import com.zallevan.officehelper.base.MyApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServiceManager {

	private Context context;
	private ExecutorService executor;

	public ServiceManager(Context context) {
		this.context = context;
		executor = Executors.newSingleThreadExecutor();
	}

	/**
	 * Builds the action intent, then sets its component using the application context.
	 */
	private Intent getPushMessageServiceIntent() {
		Intent intent = PushMessageService.getIntent();
		intent.setClass(MyApplication.getContext(), PushMessageService.class);
		return intent;
	}

	/** 开启服务 */
	public void startService() {
		executor.submit(new Runnable() {
			@Override
			public void run() {
				context.startService(getPushMessageServiceIntent());
			}
		});
	}

	/** 停止服务 */
	public void stopService() {
		executor.submit(new Runnable() {
			@Override
			public void run() {
				context.stopService(getPushMessageServiceIntent());
			}
		});
	}

	// 重启服务
	public void reStartService() {
		// Both requests go to the same single-thread executor, so the stop is always issued before
		// the start.
		stopService();
		startService();
	}
}
