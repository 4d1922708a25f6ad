/*
 * Starts a phone-based password reset and, once the server accepts the number, moves on to the
 * screen that sets the new password. The toolbar's reset button and the keyboard's Done action
 * both call submitAccount, which checks the field, shows a progress dialog and sends a GET request
 * with the phone reset type. On success the callback calls toNext, which launches
 * SetPdByPhoneActivity for a result under request code 10. When that screen returns RESULT_OK
 * under that code, this screen passes RESULT_OK on to its own caller and closes.
 */
package com.zallevan.officehelper.activity.resetpasswd;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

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
 * Reset Password By Phone
 * 
 */
public class ResetPdByPhoneActivity extends BaseActivityWithPattern {
	
	private EditText phoneEditText;
	private ProgressDialog progressDialog;
	/**
	 * Links the launch in toNext to the check in onActivityResult; both rely on this one value.
	 */
	private static final int RESET_PASSWD_REQUEST_CODE = 10;//调用SetPdByPhoneActivity时请求码设为10

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pd_by_phone);
        initToolBar();
        initView();
	}

private void initView() {
	phoneEditText = (EditText)findViewById(R.id.reset_paswd_by_phone_value_et);
	// Lets the keyboard's Done key submit the number without using the toolbar.
	phoneEditText.setOnEditorActionListener(onEnterPress);
}

	/**
	 *  初始化Toolbar，设置标题和action事件
	 */
	private void initToolBar() {
		NewToolBar toolBar = new NewToolBar(this);
		toolBar.setToolbarCentreText(getString(R.string.title_activity_reset_pd_by_phone));
		// The toolbar buttons are reached through static fields of NewToolBar, read after this
		// activity's toolbar is built.
		NewToolBar.left_btn.setOnClickListener(returnBack);
		toolBar.showRightTextButton();
		NewToolBar.right_text_btn.setText(R.string.rigth_btn_reset);
		NewToolBar.right_text_btn.setOnClickListener(resetByPhone);
	}

	/** 重置 */
	private OnClickListener resetByPhone = new OnClickListener() {

		@Override
		public void onClick(View v) {
			submitAccount();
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

	/** 发送手机号码，开始重置密码 */
	protected void submitAccount() {
		String phoneString = phoneEditText.getText().toString();
		// An empty number only marks the field with an error; no dialog is shown and no request is
		// sent.
		if ("".equals(phoneString)) {
			phoneEditText.setError(getString(R.string.user_null_error));
		} else {
			ResetPassword resetPassword = new ResetPassword();
			//根据电话号码重置密码
			resetPassword.setResetType(ResetPassword.RESET_TYPE_PHONE);
			// The phone number travels in the request's user ID field.
			resetPassword.setUserId(phoneString);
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
			// Any successful reply moves to the next screen without reading the response; the
			// dialog is dismissed after the launch.
			toNext();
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
			Util.sendToast(R.string.get_verification_code);
			progressDialog.dismiss();
		}
	};

	/** 显示进度 */
	private void showProgress() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.reset_passwd_progress));
		// The back key while waiting goes to progressDialogKey, which closes the whole screen.
		progressDialog.setOnKeyListener(progressDialogKey);
		progressDialog.show();
	}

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

	private OnEditorActionListener onEnterPress = new OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
			boolean handle = false;
			// Only the Done action submits, and returning true then consumes it; any other action
			// returns false.
			if (EditorInfo.IME_ACTION_DONE == id) {
				submitAccount();
				handle = true;
			}
			return handle;
		}
	};
	
	/** 放入用户输入的电话号码 */
	public void toNext() {
		// Reads the number from the field again at the moment the server replies.
		String phoneString = phoneEditText.getText().toString();
		// The Intent(String) constructor stores the number as the intent's action; setClass then
		// names the target explicitly, so the action plays no part in choosing the activity.
		Intent intent = new Intent(phoneString);
		intent.setClass(this,SetPdByPhoneActivity.class);
		//以固定参数的形式启动另一个Activity，请求码是这个RESET_PASSWD_REQUEST_CODE 就是10
		startActivityForResult(intent, RESET_PASSWD_REQUEST_CODE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are acted on; a cancelled next screen leaves this one open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Passing RESULT_OK on lets this screen's caller treat the whole reset as done.
			case RESET_PASSWD_REQUEST_CODE:
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		}
		// The superclass is called for every result, whether or not it was handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
