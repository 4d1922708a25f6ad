/*
 * Listens for package install and removal broadcasts and passes the package name to every listener
 * registered by name. On removal the package's download records are deleted first, and then each
 * listener's uninstall runs. On addition each listener's install runs. Listeners live in one
 * static map shared by all receiver instances, and any exception is swallowed.
 */
package com.zallevan.officehelper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallevan.officehelper.services.download.dao.DownLoadDBManager;
import com.zallevan.officehelper.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * @类名：应用安装状态监听
 */
public class AppInstallReciever extends BroadcastReceiver {
    private static final String LOG_TAG = "appInstallOrUnInstall";
    private static Map<String, PackageInstallChange> listenerMap = new HashMap<String, PackageInstallChange>();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Package broadcasts carry a data URI of the form package:name, and the eight
            // characters of package: are cut off, e.g. package:com.example.app gives
            // com.example.app.
            String packageName = intent.getDataString().substring(8);
            Util.print("应用安装状态发生变化：" + packageName);
            // The download records of a removed package are dropped once, before the listeners run.
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                DownLoadDBManager.getInstance().deleteDownLoadInfoByPackageName(packageName);
            }
            if (listenerMap != null) {
                // A listener that throws ends the loop through the outer catch, so listeners after
                // it in map order are not called.
                for (String name : listenerMap.keySet()) {
                    if (listenerMap.get(name) != null) {
                        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                            listenerMap.get(name).install(packageName);
                        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                            listenerMap.get(name).uninstall(packageName);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public static void addListener(String name, PackageInstallChange packageInstallChange) {
        listenerMap.put(name, packageInstallChange);
    }

    public static void removeListener(String name) {
        listenerMap.remove(name);
    }

    public interface PackageInstallChange {
        void install(String packageName);

        void uninstall(String packageName);
    }
}
