/*
 * Handles push messages by passing the whole message, as JSON text, to the message updater on the
 * main thread.
 */
package com.zallevan.officehelper.mina.cmd.impl;

import android.os.Handler;
import android.os.Looper;

import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.message.MessageDataUpdate;
import com.zallevan.officehelper.mina.cmd.ICommand;

import org.json.JSONObject;

/**
 * 收到推送消息
 * 
 */
public class PushMesageCommand implements ICommand {

	/**
	 * Bound to the main looper, so the update runs on the UI thread whatever network thread
	 * delivered the message.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void doCommand(final JSONObject userData) {
		try {
			// The try covers only the posting; an exception inside the updater is thrown on the
			// main thread and is not caught here.
			handler.post(new Runnable() {
				@Override
				public void run() {
					MessageDataUpdate.updateMessageByPush(
							MyApplication.getContext(), userData.toString());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
