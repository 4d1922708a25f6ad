package com.zallevan.officehelper.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

/**
 * 电话、短信、分享、浏览器
 */
public class PhoneUtil {

	/**
	 * Opens the dialer with the number (the user confirms the call).
	 */
	public static void callNumber(Context context, String number) {
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number))));
	}

	public static void sendSms(Context context, String number, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(number)));
		intent.putExtra("sms_body", body);
		context.startActivity(intent);
	}

	public static void shareText(Context context, String text, String chooserTitle) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(intent, chooserTitle));
	}

	public static void openWeb(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Compares two phone numbers loosely: separators and a country prefix do not count.
	 */
	public static boolean isSamePhoneNumber(String a, String b) {
		return PhoneNumberUtils.compare(a, b);
	}
}
