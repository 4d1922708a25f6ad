package com.zallevan.officehelper.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.zallevan.officehelper.base.MyApplication;

import java.io.File;

/**
 * 应用相关：版本号、安装、启动、应用图标与名称
 */
public class AppUtil {

	public static String getCurrentVersion() {
		return Util.getVersion();
	}

	/**
	 * Opens the system installer for an APK file. May be called from any thread.
	 */
	public static void instanllFile(File apk, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Starts the launcher activity of an installed app.
	 *
	 * @throws PackageManager.NameNotFoundException when the package has no launcher activity
	 */
	public static void startApp(String packageName) throws PackageManager.NameNotFoundException {
		Context context = MyApplication.getContext();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			throw new PackageManager.NameNotFoundException(packageName);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * @return the icon of an installed app, null when it is not installed
	 */
	public static Drawable getAppLogo(String packageName) {
		PackageManager pm = MyApplication.getContext().getPackageManager();
		try {
			return pm.getApplicationIcon(packageName);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * @return the label of an installed app, the package name when it is not installed
	 */
	public static String getAppName(String packageName) {
		PackageManager pm = MyApplication.getContext().getPackageManager();
		try {
			ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
			return pm.getApplicationLabel(info).toString();
		} catch (PackageManager.NameNotFoundException e) {
			return packageName;
		}
	}
}
