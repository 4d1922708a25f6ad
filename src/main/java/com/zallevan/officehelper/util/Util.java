package com.zallevan.officehelper.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.zallevan.officehelper.base.MyApplication;

import java.util.List;

/**
 * 通用工具：提示、日志、版本号、键盘、剪贴板
 */
public class Util {

	private static final String TAG = "officehelper";

	/**
	 * Shows a short toast. Safe from any thread: the toast is posted to the main looper.
	 */
	public static void sendToast(int resId) {
		Context context = MyApplication.getContext();
		sendToast(context, context.getString(resId));
	}

	public static void sendToast(CharSequence text) {
		sendToast(MyApplication.getContext(), text);
	}

	public static void sendToast(final Context context, final CharSequence text) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}

	/**
	 * 调试日志
	 */
	public static void print(Object msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void print(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	/**
	 * @return the versionName of this app, "" when it cannot be read
	 */
	public static String getVersion() {
		return getVersion(MyApplication.getContext());
	}

	public static String getVersion(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Compares dotted numeric versions part by part ("1.10" is newer than "1.9"; a missing part
	 * counts as 0). A part that is not a number counts as 0.
	 *
	 * @return true if other is newer than current
	 */
	public static boolean isNewVersion(String current, String other) {
		String[] cur = StringUtil.null2blank(current).trim().split("\\.");
		String[] oth = StringUtil.null2blank(other).trim().split("\\.");
		int n = Math.max(cur.length, oth.length);
		for (int i = 0; i < n; i++) {
			long c = i < cur.length ? versionPart(cur[i]) : 0;
			long o = i < oth.length ? versionPart(oth[i]) : 0;
			if (o != c) {
				return o > c;
			}
		}
		return false;
	}

	private static long versionPart(String part) {
		try {
			return Long.parseLong(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * @return true when no activity of this app is in the foreground
	 */
	public static boolean isNotShowRun(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.processName.equals(context.getPackageName())) {
					return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return true;
	}

	/**
	 * Hides the soft keyboard of view, or of the activity's focused view when view is null.
	 */
	public static void hideKeyboard(View view, Activity activity) {
		if (view == null) {
			view = activity.getCurrentFocus();
		}
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 复制文字到剪贴板
	 */
	public static void copy(String text, Context context) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	public static void alertError(Context context, String message) {
		new AlertDialog.Builder(context).setTitle(android.R.string.dialog_alert_title)
				.setIcon(android.R.drawable.ic_dialog_alert).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public static void alertInfo(Context context, String message) {
		new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_info).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
