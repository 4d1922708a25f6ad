/*
 * Settings screen for the pattern lock. It shows an on or off switch image based on
 * needShowPattern, and a row titled for either setting or changing the pattern. Switching off
 * clears the stored pattern. Switching on, or tapping the row, first asks for the account
 * password, then opens PatternModifyActivity. A RESULT_OK for REQUEST_CODE_ENABLE_PATTERN_SWITCH
 * sets the enabled flag and refreshes the switch. onResume refreshes both the title and the
 * switch.
 */
package com.zallevan.officehelper.activity.setting.pattern;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.NewToolBar;

public class SettingPatternActivity extends BaseActivityWithPattern implements
		OnClickListener {
	/**
	 * Only results for this request code update the enabled flag, in onActivityResult.
	 */
	private static final int REQUEST_CODE_ENABLE_PATTERN_SWITCH = 10;
	private ImageView opean;
	private ImageView close;
	private TextView modifyTitle;
	private RelativeLayout setting_pattern_ly;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_pattern);
		initToolBar();
		initViews();
	}

	@Override
	protected void onResume() {
		// The title tracks hasPassword, so it reads as "modify" once any pattern has been saved.
		updateModifyTitle();
		// a pattern set from the row (started without a result) shows on the switch when back here
		opean.setVisibility(PatternUtil.needShowPattern() ? View.VISIBLE : View.GONE);
		close.setVisibility(PatternUtil.needShowPattern() ? View.GONE : View.VISIBLE);
		super.onResume();
	}

	private void updateModifyTitle() {
		if (PatternUtil.hasPassword()) {
			modifyTitle.setText(R.string.pattern_modify_title);
		} else {
			modifyTitle.setText(R.string.pattern_setting_title);
		}
	}


	private void initViews(){
		modifyTitle = (TextView) findViewById(R.id.setting_pattern_title);
		setting_pattern_ly = (RelativeLayout) findViewById(R.id.setting_pattern_ly);
		opean = (ImageView) findViewById(R.id.iv_switch_open_notification_msg);
		close = (ImageView) findViewById(R.id.iv_switch_close_notification_msg);
		opean.setOnClickListener(this);
		close.setOnClickListener(this);
		setting_pattern_ly.setOnClickListener(this);
		if(PatternUtil.needShowPattern()){
			opean.setVisibility(View.VISIBLE);
			close.setVisibility(View.GONE);
		}else{
			close.setVisibility(View.VISIBLE);
			opean.setVisibility(View.GONE);
		}

	}
	/**
	 * enablePattern chooses how PatternModifyActivity starts. With true it is started for a
	 * result, so a saved pattern also turns the feature on. With false it is started without a
	 * result, and the enabled flag is not changed. A wrong password shows a toast and empties the
	 * field. The dialog closes in both cases.
	 */
	protected void popupInputPasswd(final boolean enablePattern) {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.alert_verify_passwd);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.BOTTOM);
		int yPostion = getResources().getDimensionPixelOffset(R.dimen.title_height_share);
		lp.x = 0;
		lp.y = yPostion;
		lp.alpha = 0.95F;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		dialog.show();

		final EditText editText = (EditText) dialog.findViewById(R.id.editText);
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);

		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String passwd = PrefName.getCurrUserPasswd();
				String input = editText.getText().toString();
				if (passwd.equals(input)) {
					if (enablePattern) {
						startActivityForResult(new Intent(SettingPatternActivity.this, PatternModifyActivity.class), REQUEST_CODE_ENABLE_PATTERN_SWITCH);
					} else {
						startActivity(new Intent(SettingPatternActivity.this, PatternModifyActivity.class));
					}
				} else {
					Util.sendToast(R.string.pattern_input_passwd_error);
					editText.setText("");
				}
				dialog.dismiss();
			}
		});

		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	private void initToolBar(){
		NewToolBar toolBar = new NewToolBar(this);
		toolBar.setToolbarCentreText(getString(R.string.pattern_title));
		// The toolbar's back button sends its click to this class's onClick.
		NewToolBar.left_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_left_back_btn:
			finish();
			break;
		case R.id.iv_switch_open_notification_msg:
			// Switching off only removes the stored pattern. needShowPattern then returns false
			// because hasPassword is false, while the enabled flag stays as it was.
			PatternUtil.clearPasswd();
			opean.setVisibility(View.GONE);
			close.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_switch_close_notification_msg:
			popupInputPasswd(true);
			break;
		case R.id.setting_pattern_ly:
			// The choice depends on the title text shown. With the "modify" title, meaning a
			// pattern exists, the request for a result is used and the feature is turned on after
			// a new pattern is saved. With the setting title, the plain start is used.
			if (modifyTitle.getText().toString().equals(getString(R.string.pattern_modify_title))) {
				popupInputPasswd(true);
			} else {
				popupInputPasswd(false);
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelling PatternModifyActivity returns no RESULT_OK, so the switch and the enabled
		// flag stay as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_ENABLE_PATTERN_SWITCH:
				PatternUtil.setPatternEnableStatus(true);
				// Just after the flag is set, this is true whenever the modify screen has saved a
				// pattern, so the switch shows as on.
				if(PatternUtil.needShowPattern()){
					opean.setVisibility(View.VISIBLE);
					close.setVisibility(View.GONE);
				}else{
					close.setVisibility(View.VISIBLE);
					opean.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	}

}
