/*
 * Lets the user choose the app language from three rows, each marked by a check image: system
 * default, Chinese and English. Tapping a row moves the check at once and opens a confirmation
 * dialog. Confirming stores the choice through LanguageSetting and starts MainActivity with the
 * "change_lang" action and FLAG_ACTIVITY_CLEAR_TOP. Declining moves the check back to the stored
 * language.
 */
package com.zallevan.officehelper.activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.activity.MainActivity;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.setting.LanguageSetting;
import com.zallevan.officehelper.widget.NewToolBar;

/**
 * 
 * 语言设置
 * 
 */
public class LanguageSettingActivity extends BaseActivityWithPattern implements View.OnClickListener {
	private ImageView sysSelectView;
	private ImageView zhSelectView;
	private ImageView enSelectView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language_setting);
		initToolBar();
		initViews();
	}

	private void initViews() {
		findViewById(R.id.system_rl).setOnClickListener(this);
		findViewById(R.id.zh_rl).setOnClickListener(this);
		findViewById(R.id.en_rl).setOnClickListener(this);
		sysSelectView = (ImageView) findViewById(R.id.system_select_iv);
		zhSelectView = (ImageView) findViewById(R.id.zh_select_iv);
		enSelectView = (ImageView) findViewById(R.id.en_select_iv);
		((TextView) findViewById(R.id.zh_tv)).setText(LanguageSetting.LANG_NAME_CN);
		((TextView) findViewById(R.id.en_tv)).setText(LanguageSetting.LANG_NAME_EN);
		// The check starts on the language that LanguageSetting currently holds.
		showSelectImage(LanguageSetting.getCurrLang());
	}

	private void initToolBar() {
		NewToolBar toolBar = new NewToolBar(this);
		toolBar.setToolbarCentreText(getString(R.string.setting_language_dialog_title));
		NewToolBar.hideRightButton();
		NewToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each row id maps to one language constant; clicks from any other view do nothing.
		switch (v.getId()) {
		case R.id.system_rl:
			selectLang(LanguageSetting.LANG_TYPE_SYSTEM);
			break;
		case R.id.zh_rl:
			selectLang(LanguageSetting.LANG_TYPE_CN);
			break;
		case R.id.en_rl:
			selectLang(LanguageSetting.LANG_TYPE_EN);
			break;
		default:
			break;
		}
	}

	/**
	 * For each known constant exactly one image is visible and the other two are invisible; an
	 * unknown value leaves all three unchanged.
	 */
	private void showSelectImage(int i) {
		switch (i) {
		case LanguageSetting.LANG_TYPE_SYSTEM:
			sysSelectView.setVisibility(View.VISIBLE);
			zhSelectView.setVisibility(View.INVISIBLE);
			enSelectView.setVisibility(View.INVISIBLE);
			break;
		case LanguageSetting.LANG_TYPE_CN:
			sysSelectView.setVisibility(View.INVISIBLE);
			zhSelectView.setVisibility(View.VISIBLE);
			enSelectView.setVisibility(View.INVISIBLE);
			break;
		case LanguageSetting.LANG_TYPE_EN:
			sysSelectView.setVisibility(View.INVISIBLE);
			zhSelectView.setVisibility(View.INVISIBLE);
			enSelectView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * i is final so the button listeners can read it. Because the dialog cannot be cancelled, the
	 * user must press one of the two buttons, and the check cannot be left on a choice that was
	 * never saved.
	 */
	private void dialog(final int i) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.change_lang_msg));
		builder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The choice is saved before MainActivity is started, and then this screen
				// finishes.
				LanguageSetting.setLang(i);
				Intent intent = new Intent(LanguageSettingActivity.this, MainActivity.class);
				intent.setAction("change_lang");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		builder.setNegativeButton(getString(R.string.user_exit_no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Resets the check from the stored language, undoing the preview that
						// selectLang showed.
						showSelectImage(LanguageSetting.getCurrLang());
						dialog.dismiss();
					}
				});
		builder.setCancelable(false);
		builder.create().show();
	}

	private void selectLang(int i) {
		// The check moves first as a preview; the choice is only saved if the user confirms it in
		// the dialog.
		showSelectImage(i);
		dialog(i);
	}
}
