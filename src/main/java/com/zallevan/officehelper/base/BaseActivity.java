/*
 * Base Activity that every screen builds on: each onCreate applies the locale setting, picks
 * langString, counts live instances, keeps a pref flag in step with that count, and fills a map of
 * meeting-receipt warning texts. Static fields are shared by all subclasses. handler and context
 * are set by the latest instance to be created or resumed, and reLogin uses both to log off and
 * show a blocking dialog on the main thread. JumpToActivity wraps startActivity and can add
 * extras.
 */
package com.zallevan.officehelper.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.activity.MainActivity;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.setting.LanguageSetting;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * @Description 应用的基础类，所有Activity都应该继承此类
 */
public class BaseActivity extends FragmentActivity
{
	
	/**
	 * Static and shared by all activities, keyed by protocol type; getResult returns null for a
	 * type that has no entry.
	 */
	public static EnumMap<ProtocolType, RequestResult> getRequestResult = new EnumMap<ProtocolType, RequestResult>(ProtocolType.class);
	
	//当前语言
	public static String langString;
	
	/**
	 * Holds the last instance to run onCreate or onResume; dialogLogout builds its dialog on it.
	 */
	private static Activity context;
	//handler
	private static Handler handler;
	
	//手势密码单例
	public static BaseActivityWithPattern baseActivity;

	// 存活的BaseActivity个数
	private static int runningCount = 0;
	
	protected void onCreate(Bundle savedInstanceState) {
		LanguageSetting.updateLocaleConfig(this);
		// The handler is tied to the main looper, so a Runnable posted by reLogin runs on the UI
		// thread whichever thread calls it.
		handler = new Handler(Looper.getMainLooper());
		// Set true on every create; set false when the last BaseActivity is destroyed.
		runningCount++;
		// commit writes synchronously, so the flag is stored before creation goes on.
		MyApplication.getPref().edit().putBoolean("isRunningBaseActivity", true).commit();
		super.onCreate(savedInstanceState);
		
		context = this;
		
		//获取当前语言
		if ("zh".equals(Locale.getDefault().getLanguage())) {
			// Only a default language of "zh" gives "zh_CN"; any other language, e.g. "fr", gives
			// "en".
			langString = "zh_CN";
		} else {
			langString = "en";
		}
		
		initDataMap();
	}
	
	public Map<Integer, String> map = new HashMap<Integer, String>();
	
	/**
	 * Keys combine the three warning strings. Keys 1 to 3 give one string each, 0 gives all three
	 * joined by commas, 4 gives 01 and 03, 5 gives 01 and 02, 6 gives 03 then 02, and -1 gives an
	 * empty string. The map belongs to each instance and is filled on each onCreate.
	 */
	private void initDataMap(){
		
		map.put(0, getString(R.string.meeting_receipt_warning_01) + "," + getString(R.string.meeting_receipt_warning_02) + ","+ getString(R.string.meeting_receipt_warning_03));
		map.put(-1, "");
		map.put(1, getString(R.string.meeting_receipt_warning_01));
		map.put(2, getString(R.string.meeting_receipt_warning_02));
		map.put(3, getString(R.string.meeting_receipt_warning_03));
		map.put(4,getString(R.string.meeting_receipt_warning_01) + "," + getString(R.string.meeting_receipt_warning_03));
		map.put(5,getString(R.string.meeting_receipt_warning_01) + "," + getString(R.string.meeting_receipt_warning_02));
		map.put(6,getString(R.string.meeting_receipt_warning_03) + "," + getString(R.string.meeting_receipt_warning_02));
	}
	
	@Override
	protected void onResume() {
		context = this;
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * 跳转到其他Activity
	 */
	public void JumpToActivity(Class<?> cls) {
		Intent intent = new Intent(BaseActivity.this, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	/**
	 * 跳转到其他Activity
	 */
	public void JumpToActivity(Class<?> cls, Bundle args) {
		Intent intent = new Intent(BaseActivity.this, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if(args != null) {
			intent.putExtras(args);
		}
		startActivity(intent);
	}
	
	public static RequestResult getResult(ProtocolType type) {
		return getRequestResult.get(type);
	}
	
	/**
	 * 单例
	 */
	public static BaseActivityWithPattern getInstance() {
		// Creates one shared instance on the first call and returns that same instance afterwards.
		if (baseActivity == null) {
			baseActivity = new BaseActivityWithPattern();
		}
		return baseActivity;
	}
	
	/**
	 * 被踢下线后注销，并提示重新登录
	 */
	public static void reLogin(final String msg) {
		// handler is assigned only in onCreate, so some BaseActivity must have been created before
		// this is called. Logoff runs before the dialog is shown.
		handler.post(new Runnable() {
			
			public void run() {
				//注销操作
				LogOff.logoffProcess();
				dialogLogout(msg);
			}
		});
	}
	protected static void dialogLogout(String msg) {
		// The dialog is not cancelable, so only its button closes it; the button reopens
		// MainActivity with action "out" and CLEAR_TOP.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg);
		builder.setPositiveButton(context.getString(R.string.exit_yes), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(context, MainActivity.class);
				intent.setAction("out");//判断再次登入的标志
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}
		});
		builder.setCancelable(false);
		builder.create().show();
	}

	@Override
	protected void onDestroy() {
		// The flag goes false only when the last live instance is destroyed; e.g. with two
		// instances open, destroying one leaves the count at 1 and the flag true.
		if (--runningCount == 0)
			MyApplication.getPref().edit().putBoolean("isRunningBaseActivity", false).commit();
		super.onDestroy();
	}
	
	
}
