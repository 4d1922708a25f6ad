package com.zallevan.officehelper.util;

import android.os.Build;

/**
 * 终端信息
 */
public class PlatformUtil {

	/**
	 * "system|manufacturer|model|device|OS version", e.g. "Android|Google|Pixel 7|panther|14".
	 */
	public static String getClientInfo() {
		return "Android|" + clean(Build.MANUFACTURER) + "|" + clean(Build.MODEL) + "|" + clean(Build.DEVICE)
				+ "|" + clean(getClientVersion());
	}

	public static String getClientVersion() {
		return Build.VERSION.RELEASE;
	}

	// keeps the five fields apart when a value itself holds the separator
	private static String clean(String value) {
		return StringUtil.null2blank(value).replace('|', ' ');
	}
}
