/*
 * Lets the user write a comment on an app and send it to the server. The toolbar's right button
 * runs attempSendComment, which checks the text, builds the request from the App in the "appInfo"
 * extra and hands it to sendComment. A non-cancelable progress dialog stays up until one of the
 * three result callbacks dismisses it. On success the screen finishes with RESULT_OK.
 */
package com.zallevan.officehelper.activity.app;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.App;
import com.zallevan.officehelper.protocol.send.CreateAppComment;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.NewToolBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CreateCommentActivity extends BaseActivityWithPattern {

	public static final String EXT_APP = "appInfo";
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_create_comment);
		super.onCreate(savedInstanceState);
		initToolBar();
	}

	private void initToolBar() {
		NewToolBar toolBar = new NewToolBar(this);
		toolBar.setToolbarCentreText(getString(R.string.create_comment_title));
		toolBar.showRightTextButton();
		NewToolBar.right_text_btn.setText(R.string.create_comment_send);
		NewToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		NewToolBar.right_text_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attempSendComment();
			}
		});
	}

	protected void attempSendComment() {
		String content = ((EditText) findViewById(R.id.content_et)).getText()
				.toString();
		// Blank text is refused with a toast; with no App extra, nothing is sent and no message
		// appears.
		if (StringUtil.isBlank(content)) {
			Util.sendToast(R.string.content_null_error);
		} else {
			App app = (App) getIntent()
					.getSerializableExtra(CreateCommentActivity.EXT_APP);
			if (app != null) {
				try {
					CreateAppComment createAppComment = new CreateAppComment();
					createAppComment.setAppId(app.getUid());
					// The text is URL-encoded as UTF-8 before being set, and the request goes out
					// with GET; every Java platform supports UTF-8, so the catch is not reached in
					// practice.
					createAppComment.setContents(URLEncoder.encode(content,
							"UTF-8"));
					sendComment(createAppComment);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

	}

	private void sendComment(CreateAppComment createAppComment) {
		HttpProtocolService.sendProtocol(PrefName.getServerUrl()
				+ "/helper/appMgr/saveAppComment", createAppComment,
				"GET", ProtocolType.BASE,
				createCommentResult);
		// The dialog is shown after the request is handed off, and the user cannot dismiss it, so
		// the screen stays blocked until a callback closes it.
		showProgress();
	}

	private void showProgress() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.send_comment_progress));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	private RequestResult createCommentResult = new RequestResult() {

		@Override
		public void onSuccess(Object object) {
			progressDialog.dismiss();
			// RESULT_OK tells the caller the comment was saved before this screen closes.
			CreateCommentActivity.this.setResult(RESULT_OK);
			CreateCommentActivity.this.finish();
		}

		@Override
		public void onFailure(CharSequence failure) {
			// Failure shows the server's text, while OnErrorResult shows a fixed message; both
			// keep the screen open so the text can be sent again.
			Util.sendToast(failure);
			progressDialog.dismiss();
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			Util.sendToast(R.string.send_comment_error);
			progressDialog.dismiss();
		}
	};

}
