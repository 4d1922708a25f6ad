/*
 * A relay activity with no UI. For the action "logout" it opens LoginActivity with
 * FLAG_ACTIVITY_CLEAR_TOP, and it finishes itself whatever the action.
 */
package com.zallevan.officehelper.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zallevan.officehelper.activity.LoginActivity;

/**
 * 无界面的中转页。MainActivity在注销后（会话已清除）以action "logout"启动它并结束自己；
 * 这里打开登录页后结束。
 */
public class ActivityNull extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ("logout".equals(getIntent().getAction())) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		// Runs for any action, so the activity never stays open.
		finish();
	}
}
