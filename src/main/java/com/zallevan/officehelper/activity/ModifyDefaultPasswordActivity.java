/*
 * Reuses the change-password screen for replacing a default password, with its own description and
 * a visible cancel button. Cancel, back and a successful change all go through finishActivity,
 * which brings MainActivity back to the front with FLAG_ACTIVITY_CLEAR_TOP before the parent's own
 * finish runs.
 */
package com.zallevan.officehelper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.activity.personal.ModifyPasswordActivity;

public class ModifyDefaultPasswordActivity extends ModifyPasswordActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.descrip_tv)).setText(R.string.modify_default_password_description);
		findViewById(R.id.cancel_tv).setVisibility(View.VISIBLE);
		findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finishActivity();
			}
		});
	}
	
	@Override
	protected void modifySuccess(String newPasswd) {
		// The parent's success handling runs first, then this screen leaves for MainActivity.
		super.modifySuccess(newPasswd);
		finishActivity();
	}
	
	@Override
	protected void finishActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		super.finishActivity();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so it leads to MainActivity, like cancel does, instead of the
		// parent's back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
