/*
 * Reports network availability to the shared MinaConnectionMgr whenever this broadcast receiver
 * fires. It asks the system ConnectivityManager for the active network and passes true only when
 * one exists and is connected.
 */
package com.zallevan.officehelper.mina.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zallevan.officehelper.mina.MinaConnectionMgr;
import com.zallevan.officehelper.util.Util;

/**
 * 网络状态监听广播
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The action is only logged. The network check below runs the same way whatever the action
        // is.
        Util.print("ConnectivityReceiver.onReceive()....action=" + action);

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network means no network at all. That case and a present but not yet
        // connected network both report false.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            Util.print("Network Type  = " + activeNetwork.getTypeName());
            Util.print("Network State = " + activeNetwork.getState());
            MinaConnectionMgr.INSTANCE.changeNetworkStatus(true);
        } else {
            MinaConnectionMgr.INSTANCE.changeNetworkStatus(false);
        }
    }
}
