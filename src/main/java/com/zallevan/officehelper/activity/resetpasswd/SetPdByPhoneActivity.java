/*
 * Sets a new password using the account ID and verification code passed in by the previous screen.
 * initToolBar reads the "code" and "id" extras, sets up the toolbar and the password fields, and
 * wires the OK button. The OK button checks the new password locally, then sends a POST request
 * with the phone reset type to the password reset endpoint. The resetPasswordResult callback
 * dismisses the progress dialog; on success it shows a toast and closes the screen, and on failure
 * it shows a toast and leaves the fields open for another try.
 */
package com.zallevan.officehelper.activity.resetpasswd;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.protocol.send.ResetPassword;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.NewToolBar;

/**
 * 获取了手机验证码后就可以这里重置新密码了
 * 
 * 
 */
public class SetPdByPhoneActivity extends BaseActivityWithPattern  {
	/**
	 * Assigned in showProgress; the callbacks dismiss it, so every request must go through
	 * showProgress first.
	 */
	private ProgressDialog progressDialog;
	private EditText new_password;
	private EditText ensured_password;
	private Button btn_ok;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_pd_by_phone);
		initToolBar();
	}
	
	private void initToolBar() {
		// Both extras are read once at creation into final locals that the OK listener captures.
		// If an extra is absent, getStringExtra returns null and that null is passed to the
		// request unchanged.
		final String code = getIntent().getStringExtra("code");
		final String id = getIntent().getStringExtra("id");
		NewToolBar toolBar = new NewToolBar(this);
	    toolBar.setToolbarCentreText(getString(R.string.title_activity_reset_passwd));
		NewToolBar.left_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The views are looked up here, after onCreate has already called setContentView.
		new_password = (EditText) findViewById(R.id.new_password);
		ensured_password = (EditText) findViewById(R.id.ensured_password);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new OnClickListener()
		{
            @Override
			public void onClick(View v) {     
            	String password1 = new_password.getText().toString();
            	String password2 = ensured_password.getText().toString();
            	// The checks run in this order and stop at the first failure: empty, shorter than
            	// 8, longer than 20, then mismatch. For example, the 7-character "abc1234" gets
            	// the too-short toast even if the confirmation differs, while a matching password
            	// of 8 to 20 characters goes on to the request.
            	if("".equals(password1)){//密码为空
						new_password.setError(getString(R.string.personal_null_password));
            	}else if(password1.length() < 8){//密码<8位
						Util.sendToast(R.string.passwd_8_error);
            	}else if(password1.length() > 20){//密码>20位
						Util.sendToast(R.string.passwd_20_error);
            	}else if(!password1.equals(password2)){//两次输入的密码不相同
						ensured_password.setError(getString(R.string.personal_diffrence_password));
            	}else{
				ResetPassword resetPassword = new ResetPassword();
				resetPassword.setResetType(ResetPassword.RESET_TYPE_PHONE);
				// The ID handed over by the previous screen identifies the account on the server.
				resetPassword.setUserId(id);
				//上一步获取的验证码
				resetPassword.setPhoneUnique(code);
				// Only the first field is sent; by this point it has been checked to equal the
				// confirmation.
				resetPassword.setPassword(password1);
				// The dialog is shown before the request so that the callback has a dialog to
				// dismiss.
				showProgress();
				HttpProtocolService.sendProtocol(PrefName.getServerUrl()
						+ "/helper/password/passwordReset",
						resetPassword, "POST", ProtocolType.BASE,
						resetPasswordResult);
            	}
       
            }
		});	
	}

	/** 显示进度 */
	private void showProgress() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.reset_passwd_progress));
		progressDialog.setOnKeyListener(progressDialogKey);
		progressDialog.show();
	}

	private RequestResult resetPasswordResult = new RequestResult() {

		@Override
		public void onSuccess(Object response) {	
			progressDialog.dismiss();
			Util.sendToast(R.string.reset_passwd_by_phone_success);
			// The outer-class qualifier is needed because this code runs inside the anonymous
			// RequestResult.
			SetPdByPhoneActivity.this.finish();
		}

		@Override
		public void onFailure(CharSequence error) {
			progressDialog.dismiss();
			// Both failure paths show the same fixed message, the one the mail reset screen uses,
			// and leave the screen open for another try.
			Util.sendToast(R.string.reset_passwd_by_mail_failed);
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			progressDialog.dismiss();
			Util.sendToast(R.string.reset_passwd_by_mail_failed);
		}
	};

	private OnKeyListener progressDialogKey = new OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Back while the dialog is up abandons the reset: the result is RESULT_CANCELED and
			// the screen closes.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				setResult(RESULT_CANCELED);
				finish();
			}
			// Returning false leaves the key to the dialog's own default handling as well.
			return false;
		}
	};

}
