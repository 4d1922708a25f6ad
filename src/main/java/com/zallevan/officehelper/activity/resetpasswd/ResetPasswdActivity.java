/*
 * Lets the user request a reset verification code for an account ID and then pass that code on to
 * the screen that sets the new password. Tapping the get-code button checks the ID, sends a GET
 * request to the server's verification endpoint and starts a 60-second countdown that keeps the
 * button disabled. The shared resetPasswordResult callback dismisses the progress dialog; on
 * failure or error it also cancels the countdown and restores the button. The next button checks
 * the ID and the code locally, then starts SetPdByPhoneActivity with both as extras and closes
 * this screen.
 */
package com.zallevan.officehelper.activity.resetpasswd;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.base.BaseActivity;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.protocol.result.BaseResult;
import com.zallevan.officehelper.protocol.send.ResetPassword;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.NewToolBar;

/**
 * 重置密码，获取手机验证码，然后再设置新密码
 * 
 */
public class ResetPasswdActivity extends BaseActivity {
	/**
	 * The text of this field also decides in sendAccount whether a mail or a phone reset is
	 * requested.
	 */
	private EditText user_id ;
	/**
	 * Holds the verification code the user types, as read by the next button; initView limits it
	 * to numeric input.
	 */
	private EditText password;
	private Button getMsg;
	private Button btn_next;
	/**
	 * Created on the first get-code tap and reused after that; it stays null until then, which is
	 * why the callbacks and onDestroy check it.
	 */
	private TimeCount timeCount;
	/**
	 * Replaced by a new dialog on each request; the callbacks dismiss whichever one is current.
	 */
	private ProgressDialog progressDialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_passwd);
		initToolBar();
		initView();
	}


	private void initView() {
		user_id = (EditText) findViewById(R.id.user_id);
		password = (EditText) findViewById(R.id.password);
		password.setInputType(InputType.TYPE_CLASS_NUMBER);
		getMsg = (Button) findViewById(R.id.get_msg);
		btn_next = (Button) findViewById(R.id.btn_next);
		getMsg.setOnClickListener(new OnClickListener()
		{
            @Override
			public void onClick(View v) {
				// Lazy creation: 60000 ms in total with a tick every 1000 ms gives about 60
				// visible seconds. It must exist before sendAccount runs, because sendAccount only
				// starts the countdown when timeCount is non-null.
				if (timeCount == null) {
					timeCount = new TimeCount(60000, 1000);
				}
				sendAccount();
			}
		});	
		btn_next.setOnClickListener(new OnClickListener()
		{
            @Override
			public void onClick(View v) {
            	String code = password.getText().toString();
            	String userId = user_id.getText().toString(); 
            	// The ID is checked before the code, so when both are empty only the ID field
            	// shows an error.
            	if ("".equals(userId)) {//用户id为空
					user_id.setError(getString(R.string.user_null_error));
				} else if ("".equals(code)) {//验证码为空
					password.setError(getString(R.string.code_null_error));
				} else {
					Intent intent = new  Intent();
					//以"code"为键值把验证码传到SetPdByPhoneActivity
					intent.putExtra("code", code);
					// SetPdByPhoneActivity reads these extras under the keys "code" and "id", so
					// the keys must match on both sides.
					intent.putExtra("id", userId);
					intent.setClass(ResetPasswdActivity.this,SetPdByPhoneActivity.class);
					startActivity(intent);
					// Finishing takes this screen off the back stack, so backing out of the next
					// screen does not return here.
					finish();
				}
            	}
		});
	}
	
	/** 发送账号，获取验证码 */
	private void sendAccount() {
		String userId = user_id.getText().toString();
		// On an empty ID nothing is sent and the countdown is not started, so the button stays
		// usable.
		if ("".equals(userId)) {//用户id为空
			user_id.setError(getString(R.string.user_null_error));
		} else {
			//请求参数
			ResetPassword resetPassword = new ResetPassword();
			if (userId.contains("@")) {
				resetPassword.setResetType(ResetPassword.RESET_TYPE_MAIL);
			} else {
				resetPassword.setResetType(ResetPassword.RESET_TYPE_PHONE);
			}
			resetPassword.setUserId(userId);
			// The dialog is shown before the request so that the callback has a dialog to dismiss.
			showProgress();
			HttpProtocolService.sendProtocol(PrefName.getServerUrl()
					+ "/helper/password/verificationPasswordReset",
					resetPassword, "GET", ProtocolType.BASE, resetPasswordResult);
			 // The button is disabled and the countdown started right after the request goes out,
			 // without waiting for the reply; a failure or error reply undoes both.
			 if (timeCount != null) {
				 getMsg.setEnabled(false);
				timeCount.start();//开始计时
			}
		}
	}
	//验证码计时
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/** 计时结束 */
		@Override
		public void onFinish() {
			getMsg.setEnabled(true);
			getMsg.setText(getString(R.string.modify_password_get_message));
		}

		/** 计时中 */
		@Override
		public void onTick(long millisUntilFinished) {
			getMsg.setEnabled(false);//计时过程显示灰色不可点击
			// Integer division turns the remaining milliseconds into whole seconds; for example,
			// 45500 ms shows as 45.
			getMsg.setText(getString(R.string.get_again_tv) + "(" + millisUntilFinished / 1000
					+ ")" + getString(R.string.get_again_time_tv));
				
		}
	}
	
	/**
	 * 发送验证码后返回的结果处理
	 */
	private RequestResult resetPasswordResult = new RequestResult() {

		@Override
		public void onSuccess(Object response) {
			progressDialog.dismiss();
			// The response is cast to BaseResult and its server message is shown unchanged, with
			// no check of its content.
			BaseResult result = (BaseResult) response;
				Util.sendToast(result.getMsg());			
		}

		@Override
		public void onFailure(CharSequence error) {
			Util.sendToast(R.string.get_verification_code);
			progressDialog.dismiss();
			if (timeCount != null) {//取消计时
				timeCount.cancel();
				getMsg.setEnabled(true);
				getMsg.setText(getString(R.string.modify_password_get_message));
			}
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			// Handled the same way as onFailure, so both paths leave the button ready for another
			// try.
			Util.sendToast(R.string.get_verification_code);
			progressDialog.dismiss();
			if (timeCount != null) {
				timeCount.cancel();
				getMsg.setEnabled(true);
				getMsg.setText(getString(R.string.modify_password_get_message));
			}
		}
	};

	/** 显示进度 */
	private void showProgress() {
		progressDialog = new ProgressDialog(this);
	    progressDialog.setMessage(getString(R.string.reset_passwd_progress));
		// Because the dialog is cancelable, the back key closes only the dialog; the request and
		// the countdown keep running.
		progressDialog.setCancelable(true);
		progressDialog.show();
	}
	
	/** 
     * 初始化Toolbar，设置标题和action事件
     */
	private void initToolBar() {
		NewToolBar toolBar = new NewToolBar(this);
	    toolBar.setToolbarCentreText(getString(R.string.title_activity_reset_passwd));
		// The back button is reached through a static field of NewToolBar, read after this
		// activity's toolbar is built.
		NewToolBar.left_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks from touching the button of a destroyed activity.
		if (timeCount != null) {
			timeCount.cancel();
		}
	}

}
