/*
 * Adds a pattern-lock check to screens. onStop stamps the time the app went to the background, and
 * onStart compares that stamp with the current time to decide whether to open
 * PatternLoginActivity. A force flag in MyApplication skips the timing. onResume clears the
 * new-message, PC-login and kick-off notifications.
 */
package com.zallevan.officehelper.base;

import android.content.Intent;

import com.zallevan.officehelper.activity.setting.pattern.PatternLoginActivity;
import com.zallevan.officehelper.activity.setting.pattern.PatternUtil;
import com.zallevan.officehelper.notification.KickOffLoginNotify;
import com.zallevan.officehelper.notification.NewMessageNotify;
import com.zallevan.officehelper.notification.PcLoginNotify;
import com.zallevan.officehelper.util.Util;

import java.util.Calendar;

public class BaseActivityWithPattern extends BaseActivity {
	
	public static final String LOG_TAB = "basePattern";

	//记录后台开始时间的key值
	public static final String PREF_LONG_RUN_BACKGROUD_TIME = "pref.long.run.backgroud.time";

	/**
	 * 函数名：startPatternActivity</br> 功能描述：启动手势密码Activity
	 */
	private void startPatternActivity() {
		Intent intent = new Intent(this, PatternLoginActivity.class);
		startActivity(intent);
		// No transition animation is played, so the lock screen opens without a visible switch.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onStop() {
		// The stamp is written only when Util.isNotShowRun returns true for this activity.
		super.onStop();
		//应用不在前台显示时才记录进入后台时间
		if (isRunBackGround()) {
			//记录进入后台时间
			startBackground();
			Util.print("应用进入后台，开始认证计时");
		}
	}
	

	@Override
	protected void onStart() {
		//有手势密码且，退出2分钟以后，则显示手势密码
		if (endBackground() && PatternUtil.needShowPattern()) {
			// The stamp is kept in this branch.
			Util.print(LOG_TAB, "需要手势认证，启动认证界面");
			startPatternActivity();
		} else {
			// When no check is needed the stamp is removed, so a later onStart with no onStop in
			// between reads -1 and skips the check.
			removeBgStartTime();
		}
		super.onStart();
	}

	@Override
	protected void onResume() {
		clearNewMessageNotify();
		super.onResume();
	}

	/**
	 * 对所有通知做清除操作
	 */
	private void clearNewMessageNotify() {
		//清除新消息通知和消息列表置顶
		NewMessageNotify notification = new NewMessageNotify(this);
		notification.clear();

		//清除PC登陆通知
		PcLoginNotify pcNotify = new PcLoginNotify(this);
		pcNotify.clear();

		//清除PC登陆被踢出的通知
		KickOffLoginNotify kickNotify = new KickOffLoginNotify(this);
		kickNotify.clear();
	}


	/**
	 * 是否非显示后台运行
	 */
	private boolean isRunBackGround(){
		return Util.isNotShowRun(this);
	}

	/**
	 * 记录程序退出，开始进入后台的时间，以判断是否需要开启手势密码
	 */
	private void startBackground() {
		MyApplication
		.getPref()
		.edit()
		.putLong(PREF_LONG_RUN_BACKGROUD_TIME,
				Calendar.getInstance().getTimeInMillis()).commit();
	}
	
	/**
	 * 1000 × 60 × 2 = 120000 ms, two minutes.
	 */
	public static final int RE_VERIFY_TIME_DURING = 1000 * 60 * 2;
	public static final int REQUEST_CODE_SHOW_PATTERN = 18139;

	/**
	 * 返回手势密码验证时间是否大于2分钟
	 * 
	 */
	private boolean endBackground() {
		//是否显示手势密码
		boolean result = true;
		// -1 is returned when no stamp is stored.
		long lastBKTime = MyApplication.getPref().getLong(
				PREF_LONG_RUN_BACKGROUD_TIME, -1);
		//检查是否设置强制显示手势密码
		if (MyApplication.isForceShowPattern()) {
			// A forced check returns true once and clears the flag, whatever the stamp.
			MyApplication.cancelForceShowPattern();
		} else if (lastBKTime == -1) {
			//未记录进入后台时间则不显示
			result = false;
		} else {
			//时间没达到2分钟，不显示手势密码
			long curTime = Calendar.getInstance().getTimeInMillis();
			// E.g. stamp 1000000 and now 1090000 gives 90000 < 120000, so false; now 1150000 gives
			// 150000, so true.
			if ((curTime - lastBKTime) < RE_VERIFY_TIME_DURING) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * 
	 * 函数名：removeBgStartTime</br> 功能描述：计时时间开始点清除
	 */
	public static void removeBgStartTime() {
		MyApplication.getPref().edit().remove(PREF_LONG_RUN_BACKGROUD_TIME)
		.commit();
	}
}
