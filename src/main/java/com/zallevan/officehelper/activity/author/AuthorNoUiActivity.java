/*
 * Runs the same authorization without buttons: the caller opens it with a URI whose clientId and
 * secret query parameters it reads. A successful client check leads straight to the token request,
 * then the user lookup or login, and ends in replayAuthorInfo. That method answers with a
 * broadcast aimed at the client's package and finishes; each failure path and a back press on the
 * progress dialog answer at once, reading the shared errorCode set just before.
 */
package com.zallevan.officehelper.activity.author;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jw.cjzc.c.R;
import com.zallevan.officehelper.activity.LoginActivity;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.AuthorParam;
import com.zallevan.officehelper.protocol.result.AuthorTokenInfo;
import com.zallevan.officehelper.protocol.result.AuthorUserInfo;
import com.zallevan.officehelper.protocol.result.AuthorUserInfoResult;
import com.zallevan.officehelper.protocol.send.GetAuthorToken;
import com.zallevan.officehelper.protocol.send.GetAuthorUserId;
import com.zallevan.officehelper.protocol.send.VerifyAppInfo;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;

public class AuthorNoUiActivity extends Activity implements View.OnClickListener {

	/**
	 * Action set on every reply broadcast.
	 */
	public static final String HELPER_AUTHOR_ACTION = "com.zallevan.officehelper.Author";
	
	/**
	 * Each reply path sets its own code first; replayAuthorInfo overwrites it with 500 when JSON
	 * fails.
	 */
	private int errorCode = ErrorCode.OTHER_ERROR;
	
	private ProgressDialog progress;
	private AuthorTokenInfo authorTokenInfo;

	/**
	 * From the clientId query parameter; also the target package of the reply broadcast and its
	 * EXTRA_REFERRER.
	 */
	private String clientId;
	/**
	 * From the secret query parameter, sent only with the token request.
	 */
	private String secret;
	private static final int REQUEST_CODE_LOGIN = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Zero enter and exit animations, so the screen opens without a visible transition.
		this.overridePendingTransition(0, 0);
		Uri myURI = getIntent().getData();
		// Without a data URI both fields stay null and the client check still runs with a null id.
		if (myURI != null) {
			clientId = myURI.getQueryParameter("clientId");
			secret = myURI.getQueryParameter("secret");
		}
		
		Util.print("start author for " + clientId);
		
		checkAndGetAppName();
	}

	/**
	 * Unlike AuthorActivity, success ignores the reply body and calls authorAccept at once, so no
	 * user choice is asked. onFailure answers with REGIST_ERROR and OnErrorResult with
	 * NETWORK_ERROR.
	 */
	private void checkAndGetAppName() {
		VerifyAppInfo verifyAppInfo = new VerifyAppInfo();
		verifyAppInfo.setClientid(clientId);

		RequestResult verifyAppInfoResult = new RequestResult() {
			
			@Override
			public void onSuccess(Object result) {
				// Closed before authorAccept, which shows the same dialog again.
				dismissProgress();
				authorAccept();
			}
			
			@Override
			public void onFailure(CharSequence error) {
				Util.sendToast(getString(R.string.author_get_access_info_error));
				dismissProgress();
				errorCode = ErrorCode.REGIST_ERROR;
				replayAuthorInfo(null, null);
			}
			
			@Override
			public void OnErrorResult(CharSequence error) {
				Util.print(error);
				Util.sendToast(getString(R.string.author_get_access_info_error));
				dismissProgress();
				errorCode = ErrorCode.NETWORK_ERROR;
				replayAuthorInfo(null, null);
			}
		};

		showProgress();
		HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/helper/app/checkback", verifyAppInfo, "GET",
				ProtocolType.VERIFYAPPINFO, verifyAppInfoResult);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refuse_bt:
			errorCode = ErrorCode.USER_REFUSE;
			replayAuthorInfo(null, null);
			break;
		case R.id.accept_bt:
			authorAccept();
			break;
		case R.id.toolbar_right_button:
			errorCode = ErrorCode.USER_CANCEL;
			replayAuthorInfo(null, null);
			break;
		default:
			break;
		}
	}

	/**
	 * Each outcome either moves on or replies, so the caller is not left waiting: a null token
	 * result counts as SERVER_ERROR (101).
	 */
	private void authorAccept() {
		
		RequestResult getTokenResult = new RequestResult() {
			
			@Override
			public void onSuccess(Object result) {
				// Closed before branching; getUserRequest opens it again, while the login branch
				// leaves it closed.
				dismissProgress();
				if (result != null) {
					authorTokenInfo = (AuthorTokenInfo) result;
					getUserOrLogin();
				} else {
					Util.sendToast(getString(R.string.author_get_access_info_error));
					errorCode = ErrorCode.SERVER_ERROR;
					replayAuthorInfo(null, null);
				}
			}
			
			@Override
			public void onFailure(CharSequence error) {
				Util.sendToast(getString(R.string.author_get_access_info_error));
				dismissProgress();
				errorCode = ErrorCode.SERVER_ERROR;
				replayAuthorInfo(null, null);
			}
			
			@Override
			public void OnErrorResult(CharSequence error) {
				Util.print(error);
				Util.sendToast(getString(R.string.author_get_access_info_error));
				dismissProgress();
				errorCode = ErrorCode.NETWORK_ERROR;
				replayAuthorInfo(null, null);
			}
		};
		
		GetAuthorToken getToken = new GetAuthorToken();
		getToken.setClient_id(clientId);
		getToken.setClient_secret(secret);

		showProgress();
		HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/oauth/token", getToken, "GETWITHOUTRESULT", 
				ProtocolType.GETAUTHORTOKEN, getTokenResult);
	}

	/**
	 * With no stored login token, LoginActivity runs first and onActivityResult resumes the
	 * lookup.
	 */
	private void getUserOrLogin() {
		if (StringUtil.isBlank(PrefName.getToken())) {
			launchLogin();
			return;
		}
		getUserRequest();
	}
	
	/**
	 * Needs authorTokenInfo set by authorAccept. A non-null reply answers SUCCESSFUL with token
	 * and user; a null one or either failure answers with a null payload and its code.
	 */
	private void getUserRequest() {
		
		RequestResult getUserResult = new RequestResult() {
			
			@Override
			public void onSuccess(Object result) {
				if (result != null) {
					AuthorUserInfoResult resultObj = (AuthorUserInfoResult) result;
					AuthorUserInfo user = resultObj.getData().getResObj();
					errorCode = ErrorCode.SUCCESSFUL;
					replayAuthorInfo(authorTokenInfo, user);
				} else {
					Util.sendToast(getString(R.string.author_get_access_info_error));
					errorCode = ErrorCode.SERVER_ERROR;
					replayAuthorInfo(null, null);
				}
				// Still needed after replayAuthorInfo has called finish, since finishing does not
				// close the dialog.
				dismissProgress();
			}
			
			@Override
			public void onFailure(CharSequence error) {
				Util.sendToast(error);
				dismissProgress();
				errorCode = ErrorCode.SERVER_ERROR;
				replayAuthorInfo(null, null);
			}
			
			@Override
			public void OnErrorResult(CharSequence error) {
				Util.print(error);
				Util.sendToast(getString(R.string.author_get_access_info_error));
				dismissProgress();
				errorCode = ErrorCode.NETWORK_ERROR;
				replayAuthorInfo(null, null);
			}
		};
		
		GetAuthorUserId getUser = new GetAuthorUserId();
		getUser.setAccess_token(authorTokenInfo.getAccess_token());
		
		// Shown again because authorAccept closed it before branching.
		showProgress();
		HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/helper/oauth/me", getUser, "GET", 
				ProtocolType.GETAUTHORUSER, getUserResult);
	}

	/**
	 * Same payload as AuthorActivity's result, but sent by sendBroadcast with HELPER_AUTHOR_ACTION
	 * and setPackage limiting delivery to the client id's package; no activity result is set. A
	 * back press during the token request, for example, sends code 1 with a null token and user.
	 */
	@SuppressLint("InlinedApi")
	private void replayAuthorInfo(AuthorTokenInfo info, AuthorUserInfo user) {
		// The screen finishes with its one answer: a server reply that comes after a cancel answers no more.
		if (isFinishing()) {
			return;
		}
		AuthorParam author = new AuthorParam();
		author.setUser(user);
		author.setToken(info);

		String text = "";
		try {
			ObjectMapper mapper = new ObjectMapper();
			text = mapper.writeValueAsString(author);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
			errorCode = ErrorCode.OTHER_ERROR;	// other error
		}

		Intent intent = new Intent();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			intent.putExtra(Intent.EXTRA_RETURN_RESULT, errorCode);
		} else {
			intent.putExtra(Intent.EXTRA_RETURN_RESULT, errorCode);
		}
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.setAction(HELPER_AUTHOR_ACTION);
		intent.setPackage(clientId);
		intent.putExtra(Intent.EXTRA_REFERRER, clientId);
		
		sendBroadcast(intent);
		Util.print("replay author info, code: " + errorCode);
		finish();
	}

	private void launchLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("isAuthorLogin", true);
		startActivityForResult(intent, REQUEST_CODE_LOGIN);
	}

	/**
	 * Every login outcome replies or continues: OK with a non-blank token resumes getUserRequest,
	 * OK with a blank one answers SERVER_ERROR, and any other result answers USER_CANCEL.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_LOGIN:
				String token = data.getStringExtra("token");
				if (StringUtil.isNotBlank(token)) {
					getUserRequest();
				} else {
					Util.sendToast(getString(R.string.author_get_access_info_error));
					errorCode = ErrorCode.SERVER_ERROR;
					replayAuthorInfo(null, null);
				}
				break;

			default:
				break;
			}
		} else if (requestCode == REQUEST_CODE_LOGIN) {
			errorCode = ErrorCode.USER_CANCEL;
			replayAuthorInfo(null, null);
		}
	}

	/**
	 * Builds the dialog once and reuses it across steps, re-registering the back-key listener on
	 * each call.
	 */
	private void showProgress() {
		if (progress == null) {
			progress = new ProgressDialog(this);			
		}
		progress.setMessage(getString(R.string.author_get_access_info_progress));
		progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Acting only on key release makes one press reply once; returning false keeps the
				// dialog's own back handling.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					errorCode = ErrorCode.USER_CANCEL;
					replayAuthorInfo(null, null);
				}
				return false;
			}
		});
		progress.show();
	}

	/**
	 * Requires an earlier showProgress, since the field starts null.
	 */
	private void dismissProgress() {
		progress.dismiss();
	}
}
