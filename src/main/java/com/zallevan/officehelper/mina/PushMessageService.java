/*
 * An Android service that owns the push connection's lifetime. On creation it starts the
 * connection manager and listens for connectivity broadcasts; on destruction it unregisters that
 * listener and disconnects. Both jobs run on one private single-thread executor, so they stay off
 * the main thread and run in the order they were submitted.
 */
package com.zallevan.officehelper.mina;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.zallevan.officehelper.mina.receiver.ConnectivityReceiver;
import com.zallevan.officehelper.util.Util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 长连接Service
 * 
 */
public class PushMessageService extends Service {

	/** 服务的Action名 */
	public static final String SERVICE_NAME = "com.zallevan.officehelper.PushMessageService";

	/**
	 * The same instance is registered by the start task and unregistered by the stop task.
	 */
	private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver();

	private ExecutorService executorService;

	/**
	 * Each service instance gets its own executor, and onDestroy shuts it down.
	 */
	public PushMessageService() {
		executorService = Executors.newSingleThreadExecutor();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Util.print(" PushMessageService start()...");
				MinaConnectionMgr.INSTANCE.init();
				registerConnectivityReceiver();
			}
		});
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static Intent getIntent() {
		return new Intent(PushMessageService.SERVICE_NAME);
	}

	@Override
	public void onDestroy() {
		// This task is submitted before shutdown, and shutdown still runs tasks already queued, so
		// the stop work completes even though no new tasks are accepted.
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Util.print(" PushMessageService stop()...");
				unregisterConnectivityReceiver();
				MinaConnectionMgr.INSTANCE.disconnect();
			}
		});
		/** 释放资源 */
		executorService.shutdown();
	}

	/** 注册网络状态变化的接收器 */
	private void registerConnectivityReceiver() {
		Util.print("registerConnectivityReceiver()...");
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, filter);
	}

	private void unregisterConnectivityReceiver() {
		try {
			Util.print("unregisterConnectivityReceiver()...");
			if (connectivityReceiver != null) {
				unregisterReceiver(connectivityReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
