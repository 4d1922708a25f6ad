/*
 * Sorts the active network into a NetType code and opens HTTP connections with fixed timeouts for
 * the downloader. The checks run in order: connected or not, Wi-Fi, other non-mobile types, a WAP
 * access point, and then the mobile subtype.
 */
package com.zallevan.officehelper.mydownload.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.zallevan.officehelper.services.download.cons.LocalPublicCons.NetType;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Network state and connections for the downloader.
 */
public class NetUtil {

	/**
	 * Both values are in milliseconds: fifteen seconds to connect and thirty seconds of waiting
	 * between reads.
	 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	/**
	 * Returns one of the NetType codes; INVALID when no network is connected.
	 */
	@SuppressWarnings("deprecation")
	public static int getNetWorkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated the same as having no active network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NetType.INVALID;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NetType.WIFI;
		}
		// Ethernet, Bluetooth and every other non-mobile type count as NO_WIFI.
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return NetType.NO_WIFI;
		}
		String extra = info.getExtraInfo();
		// Locale.US keeps lowercasing the same on every device; an extra info of "WAP.net" becomes
		// "wap.net" and yields WAP before the subtype is looked at.
		if (extra != null && extra.toLowerCase(Locale.US).contains("wap")) {
			return NetType.WAP;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return NetType.G2;
		// Every other subtype, including LTE and unknown ones, is reported as G3.
		default:
			return NetType.G3;
		}
	}

	/**
	 * Opens an unconnected HTTP connection to the URL with the download timeouts set.
	 */
	public static HttpURLConnection buildConnection(String url) throws IOException {
		// openConnection does not connect yet, so headers and the method can still be set before
		// first use.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}
}
