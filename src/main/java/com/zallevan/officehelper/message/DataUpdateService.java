/*
 * Runs a background service that refreshes message data through MessageDataUpdate, both on a
 * repeating timer and whenever an "updatemessage" broadcast arrives. onCreate registers the
 * receiver, sends a com.zallevan.officehelper.action.METHOD broadcast and starts a timer whose
 * task fires at once and then every 30 seconds. The task only posts the refresh to a static
 * Handler, so the refresh runs on that handler's looper. onDestroy cancels the timer and
 * unregisters the receiver; binding is not supported.
 */
package com.zallevan.officehelper.message;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class DataUpdateService extends Service {

	public static final String UPDATE_MESSAGE_ACTION = "updatemessage";
	private UpdateMessageReceiver updateMessageReceiver;
	
	private Timer messageTimer = null;
	private TimerTask messageTimerTask = null;
	/**
	 * Bound to the looper of the thread on which the class is initialised and shared by every
	 * instance of the service.
	 */
	private static Handler handler = new Handler(
			Looper.myLooper());
	
	private static final int MESSAGE_UPDATE_CYCLE = 30 * 1000;
	/**
	 * Zero delay makes the first refresh run immediately; Timer.schedule then repeats it with
	 * 30000 ms between the end of one run and the start of the next.
	 */
	private static final int MESSAGE_UPDATE_DELAY = 0 * 1000;
	
	public static final String MESSAGE_UPDATE_COMPLATE = "messageupdatecomplate";
	public static final String CONTACT_UPDATE_COMPLATE = "contactupdatecomplate";
	
	public static final int UPDATE_CONTACT = 1;
	public static final int UPDATE_MESSAGE = 2;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		updateMessageReceiver = new UpdateMessageReceiver();
		registerReceiver(updateMessageReceiver, new IntentFilter(UPDATE_MESSAGE_ACTION));
		sendBroadcast(new Intent("com.zallevan.officehelper.action.METHOD"));
		startMessgeTimer();
	}
	
	
	private void startMessgeTimer() {
		// Existing timer and task objects are reused rather than replaced.
		if(messageTimer == null) {
			messageTimer = new Timer();
		}
		if(messageTimerTask == null) {
			messageTimerTask = new TimerTask() {
				@Override
				public void run() {
					Log.i("message", "attemp start get new message");
					Log.i("message", "start get new message");
					Log.i("message", "set messageTaskRunStatus to true");
					// The update itself runs on the handler's looper, not on the timer thread
					handler.post(new Runnable() {

						@Override
						public void run() {
									try {
										MessageDataUpdate.getInstance()
												.updateMessageData(false);
										Log.i("message", "got new messages");
									} catch (IOException e) {
										e.printStackTrace();
									}
						}
					});
					
				}
			}
		
		;
		}
		
		if ((messageTimer != null) && 
				(messageTimerTask != null)) {
			try {
				// Timer.schedule throws if the task or timer was already scheduled or cancelled;
				// that exception is printed, not propagated.
				messageTimer.schedule(messageTimerTask, MESSAGE_UPDATE_DELAY,
						MESSAGE_UPDATE_CYCLE);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops future timer runs, but a refresh already posted to the handler can
		// still execute.
		messageTimer.cancel();
		unregisterReceiver(updateMessageReceiver);
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	private class UpdateMessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
				// Registered without a handler, this receiver runs on the main thread, making the
				// same refresh call as the timer task.
				try {
					Log.i("message", "to update message");
					MessageDataUpdate.getInstance().updateMessageData(false);
					Log.i("message", "got new messages");
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
}
