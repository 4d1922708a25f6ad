/*
 * Runs an authorization screen another app starts for a result, passing a client id and secret as
 * extras. It checks the client with the server, shows the client's logo and text, then waits for
 * the user. Accept fetches a token, then the user record, passing through LoginActivity first when
 * no login token is stored; refuse, cancel or a failed client check answers at once. Every answer
 * goes through replayAuthorInfo, which reads the shared errorCode that each caller sets just
 * before.
 */
package com.zallevan.officehelper.activity.author;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jw.cjzc.c.R;
import com.zallevan.officehelper.activity.LoginActivity;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.AuthorParam;
import com.zallevan.officehelper.protocol.result.AuthorTokenInfo;
import com.zallevan.officehelper.protocol.result.AuthorUserInfo;
import com.zallevan.officehelper.protocol.result.AuthorUserInfoResult;
import com.zallevan.officehelper.protocol.result.VerifyAppInfoResult;
import com.zallevan.officehelper.protocol.send.GetAuthorToken;
import com.zallevan.officehelper.protocol.send.GetAuthorUserId;
import com.zallevan.officehelper.protocol.send.VerifyAppInfo;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.AppUtil;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.NewToolBar;

public class AuthorActivity extends BaseActivityWithPattern implements View.OnClickListener {

	/**
	 * Default code; each reply path sets its own before replayAuthorInfo, and a JSON failure there
	 * overwrites it with OTHER_ERROR.
	 */
	private int errorCode = ErrorCode.USER_CANCEL;
	
	private ProgressDialog progress;
	/**
	 * Token from the /oauth/token step; getUserRequest needs its access token, and the successful
	 * reply carries it back.
	 */
	private AuthorTokenInfo authorTokenInfo;

	/**
	 * Client id from EXTRA_TITLE; it doubles as the package name used to find the installed app's
	 * logo and label.
	 */
	private String clientId;
	private String secret;
	private static final int REQUEST_CODE_LOGIN = 10;

	/**
	 * Both extras are required: a blank one finishes the screen before any result is set.
	 * setContentView must precede initLayout's view lookups.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_author);
		clientId = getIntent().getStringExtra(Intent.EXTRA_TITLE);
		if (StringUtil.isBlank(clientId)) {
			Util.print("package name is null");
			finish();
			return;
		}
		secret = getIntent().getStringExtra(Intent.EXTRA_EMAIL);
		if (StringUtil.isBlank(secret)) {
			Util.print("secret is null");
			finish();
			return;
		}
		Util.print("start author for " + clientId);
		initLayout(clientId);
		initToolBar();
		checkAndGetAppName();
	}

	/**
	 * Asks the server to confirm the client id. On success the server's logo and text replace the
	 * local ones and the user decides; onFailure answers with REGIST_ERROR (200) and OnErrorResult
	 * with NETWORK_ERROR (102).
	 */
	private void checkAndGetAppName() {
		VerifyAppInfo verifyAppInfo = new VerifyAppInfo();
		verifyAppInfo.setClientid(clientId);

		RequestResult verifyAppInfoResult = new RequestResult() {
			
			@Override
			public void onSuccess(Object result) {
				VerifyAppInfoResult appInfoResult = (VerifyAppInfoResult) result;
				VerifyAppInfoResult.AppInfoResult.AppInfoData reply = appInfoResult.getData().getResObj();
				updateAppInfo(reply);
				dismissProgress();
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

	/**
	 * The logo URL is the server URL followed by the reply's logo path; a bitmap returned at once
	 * is shown here, one delivered later by the callback. des_title_tv gets the brief, replacing
	 * the app name initLayout put there.
	 */
	protected void updateAppInfo(VerifyAppInfoResult.AppInfoResult.AppInfoData reply) {
		if (reply == null) {
			return;
		}
		AsyncImageLoader imageLoader = new AsyncImageLoader();
		Bitmap result = imageLoader.loadDrawable(PrefName.getServerUrl() + reply.getAppLogo(),
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						((ImageView) findViewById(R.id.app_ic_iv)).setImageBitmap(imageDrawable);
					}
				});
		if (result != null) {
			((ImageView) findViewById(R.id.app_ic_iv)).setImageBitmap(result);
		}
		((TextView) findViewById(R.id.des_title_tv)).setText(reply.getAppBrief());
		((TextView) findViewById(R.id.des_tv)).setText(reply.getAppName());
	}

	/**
	 * Shows the installed app's logo and name before the server replies, and routes both buttons
	 * to onClick.
	 */
	private void initLayout(String packageName) {
		Drawable ic = AppUtil.getAppLogo(packageName);
		String name = AppUtil.getAppName(packageName);
		((ImageView) findViewById(R.id.app_ic_iv)).setImageDrawable(ic);
		((TextView) findViewById(R.id.des_title_tv)).setText(name);
		findViewById(R.id.accept_bt).setOnClickListener(this);
		findViewById(R.id.refuse_bt).setOnClickListener(this);
	}

	private void initToolBar() {
		NewToolBar mToolbar = new NewToolBar(this);
		mToolbar.hideLeftButton();
		mToolbar.setToolbarCentreText(getString(R.string.author_activity_title));
		NewToolBar.right_text_btn.setVisibility(View.VISIBLE);
		NewToolBar.right_text_btn.setText(R.string.author_cancel);
		NewToolBar.right_text_btn.setOnClickListener(this);
	}

	/**
	 * Refuse and toolbar cancel reply at once with codes 2 and 1; only accept starts network work.
	 */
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
	 * Trades client id and secret for a token. A null result or a failure toasts and closes the
	 * dialog but sends no reply, so the screen stays open with its buttons live.
	 */
	private void authorAccept() {
		
		RequestResult getTokenResult = new RequestResult() {
			
			@Override
			public void onSuccess(Object result) {
				if (result != null) {
					authorTokenInfo = (AuthorTokenInfo) result;
					getUserOrLogin();
				} else {
					Util.sendToast(getString(R.string.author_get_access_info_error));
					dismissProgress();
				}
			}
			
			@Override
			public void onFailure(CharSequence error) {
				Util.sendToast(getString(R.string.author_get_access_info_error));
				dismissProgress();
				errorCode = ErrorCode.SERVER_ERROR;
			}
			
			@Override
			public void OnErrorResult(CharSequence error) {
				Util.print(error);
				Util.sendToast(getString(R.string.author_get_access_info_error));
				dismissProgress();
				errorCode = ErrorCode.NETWORK_ERROR;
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
	 * With no stored login token, LoginActivity runs first and onActivityResult resumes with
	 * getUserRequest.
	 */
	private void getUserOrLogin() {
		if (StringUtil.isBlank(PrefName.getToken())) {
			launchLogin();
			return;
		}
		getUserRequest();
	}
	
	/**
	 * Must run after authorTokenInfo is set. A non-null reply sets SUCCESSFUL and answers with
	 * both token and user, the only path returning a filled payload.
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
				}
				dismissProgress();
			}
			
			@Override
			public void onFailure(CharSequence error) {
				// Shows the server's own error text, where the other failures show a fixed
				// message.
				Util.sendToast(error);
				dismissProgress();
				errorCode = ErrorCode.SERVER_ERROR;
			}
			
			@Override
			public void OnErrorResult(CharSequence error) {
				Util.print(error);
				Util.sendToast(getString(R.string.author_get_access_info_error));
				dismissProgress();
				errorCode = ErrorCode.NETWORK_ERROR;
			}
		};
		
		GetAuthorUserId getUser = new GetAuthorUserId();
		getUser.setAccess_token(authorTokenInfo.getAccess_token());

		HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/helper/oauth/me", getUser, "GET", 
				ProtocolType.GETAUTHORUSER, getUserResult);
	}

	/**
	 * Builds the single answer: JSON of an AuthorParam in EXTRA_TEXT and the code in
	 * EXTRA_RETURN_RESULT, always under RESULT_OK, so callers must read the code. A refusal, for
	 * example, gives code 2 with a null token and user. If serialization throws, the text stays
	 * empty and the code becomes 500.
	 */
	private void replayAuthorInfo(AuthorTokenInfo info, AuthorUserInfo user) {
		AuthorParam author = new AuthorParam();
		author.setUser(user);
		author.setToken(info);

		String text = "";
		try {
			ObjectMapper mapper = new ObjectMapper();
			text = mapper.writeValueAsString(author);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
			errorCode = ErrorCode.OTHER_ERROR;
		}

		Intent intent = new Intent();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			intent.putExtra(Intent.EXTRA_RETURN_RESULT, errorCode);
		} else {
			intent.putExtra(Intent.EXTRA_RETURN_RESULT, errorCode);
		}
		intent.putExtra(Intent.EXTRA_TEXT, text);
		Util.print("replay author info, code: " + errorCode);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Flags the login with isAuthorLogin; its result returns to onActivityResult under
	 * REQUEST_CODE_LOGIN.
	 */
	private void launchLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("isAuthorLogin", true);
		startActivityForResult(intent, REQUEST_CODE_LOGIN);
	}

	/**
	 * Only an OK login with a non-blank token extra goes on; getUserRequest then uses
	 * authorTokenInfo, not that token. Any other outcome leaves the screen open without replying.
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
				}
				break;

			default:
				break;
			}
		}
	}

	private void showProgress() {
		progress = new ProgressDialog(this);
		progress.setMessage(getString(R.string.author_get_access_info_progress));
		progress.show();
	}

	/**
	 * Guarded because callbacks may call it when no dialog exists or one is already closed.
	 */
	private void dismissProgress() {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}
}
