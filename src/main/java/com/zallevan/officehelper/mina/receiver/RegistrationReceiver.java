/*
 * Logs the received action together with the context. It changes no state and calls nothing else.
 */
package com.zallevan.officehelper.mina.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallevan.officehelper.util.Util;

/**
 * 注册登陆广播
 */
public class RegistrationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// A null action prints as "null" here.
		Util.print(action + "RegistrationReceiver context : " + context);
	}
}
