/*
 * Starts a password reset for an account identified by a mail address. The toolbar's right text
 * button and the keyboard's Done action both call resetPasswd, which checks for an empty field,
 * shows a progress dialog and sends a GET request with the mail reset type. The
 * resetPasswordResult callback shows a toast with the outcome and dismisses the dialog. The
 * toolbar's back button, or the back key while the dialog is up, closes the screen with
 * RESULT_CANCELED.
 */
package com.zallevan.officehelper.activity.resetpasswd;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.protocol.send.ResetPassword;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

/**
 * Reset Password By Mail
 * 
 */
public class ResetPdByMailActivity extends BaseActivityWithPattern {
	private EditText mailEditText;
	/**
	 * Assigned in showProgress; the callbacks dismiss it, so every request must go through
	 * showProgress first.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pd_by_mail);
		mailEditText = (EditText)findViewById(R.id.reset_paswd_by_mail_value_et);
		// Lets the keyboard's Done key submit the address without using the toolbar.
		mailEditText.setOnEditorActionListener(onEnterPress);
        initToolBar();
	}

	/**
	 * 初始化Toolbar，设置标题和action事件
	 */
    private void initToolBar() {
    	ToolBar toolBar = new ToolBar(this);
    	toolBar.setToolbarCentreText(getString(R.string.title_activity_reset_pd_by_mail));
    	// The toolbar buttons are reached through static fields of ToolBar, read after this
    	// activity's toolbar is built.
    	ToolBar.left_btn.setOnClickListener(returnBack);
    	toolBar.showRightTextButton();
    	ToolBar.right_text_btn.setText(R.string.reset);
    	ToolBar.right_text_btn.setOnClickListener(resetByMail);
	}

	/** 重置 */
    private OnClickListener resetByMail = new OnClickListener() {

		@Override
		public void onClick(View v) {
			resetPasswd();
		}
	};
	
	/** 返回 */
	private OnClickListener returnBack = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Tells the caller the reset was abandoned before the screen closes.
			setResult(RESULT_CANCELED);
			finish();
		}
	};

	/** 发送邮箱地址，开始重置密码 */
	protected void resetPasswd() {
		String mailString = mailEditText.getText().toString();
		// An empty address only marks the field with an error; no dialog is shown and no request
		// is sent.
		if ("".equals(mailString)) {
			mailEditText.setError(getString(R.string.mail_null_error));
		} else {
			ResetPassword resetPassword = new ResetPassword();
			//根据邮箱重置
			resetPassword.setResetType(ResetPassword.RESET_TYPE_MAIL);
			// The mail address travels in the request's user ID field.
			resetPassword.setUserId(mailString);
			showProgress();
			HttpProtocolService.sendProtocol(PrefName.getServerUrl()
					+ "/helper/password/verificationPasswordReset",
					resetPassword, "GET", ProtocolType.BASE,
					resetPasswordResult);
		}
	}

	private RequestResult resetPasswordResult = new RequestResult() {

		@Override
		public void onSuccess(Object response) {
            // Success shows a fixed message and does not read the response.
            Util.sendToast(R.string.reset_passwd_by_mail_success);
			progressDialog.dismiss();
		}

		@Override
		public void onFailure(CharSequence error) {
			// Shows the error text passed to the callback, while OnErrorResult below shows a fixed
			// message instead.
			Util.sendToast(error);
			progressDialog.dismiss();
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			Util.sendToast(R.string.reset_passwd_by_mail_failed);
			progressDialog.dismiss();
		}
	};

	/** 显示进度 */
	private void showProgress() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.reset_passwd_progress));
		// The back key while waiting goes to progressDialogKey, which closes the whole screen and
		// not just the dialog.
		progressDialog.setOnKeyListener(progressDialogKey);
		progressDialog.show();
	}

	private DialogInterface.OnClickListener successDialogOk = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			setResult(RESULT_OK);
			finish();
		}
	};

	private OnKeyListener progressDialogKey = new OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Back while the dialog is up abandons the reset: the caller gets RESULT_CANCELED and
			// the screen closes.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				setResult(RESULT_CANCELED);
				finish();
			}
			// Returning false leaves the key to the dialog's own default handling as well.
			return false;
		}
	};

    private TextView.OnEditorActionListener onEnterPress = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
			boolean handle = false;
			// Only the Done action submits, and returning true then consumes it; any other action
			// returns false and falls through to default handling.
			if (EditorInfo.IME_ACTION_DONE == id) {
				resetPasswd();
				handle = true;
			}
			return handle;
		}
	};
}
