/*
 * Collects a feedback message and a feedback type from the user and posts them, with device
 * details, to the server's feedback endpoint. initData splits the client info string and loads the
 * type labels before initViews and initToolbar wire up the type picker and the send button. The
 * picker stores the chosen 1-based position in typeId. Sending builds a FeedBackSend, shows a
 * spinner the user cannot dismiss and passes the request to HttpProtocolService with the
 * resultSend callback. That callback closes the spinner; on success it resets the form, and on
 * failure or error it shows a toast.
 */
package com.zallevan.officehelper.activity.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.protocol.send.FeedBackSend;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.PlatformUtil;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.NewToolBar;

/**
 * 
 * 意见反馈入口activity
 * 
 */
public class IdeaFeedBackActivity extends BaseActivityWithPattern {

	private NewToolBar toolBar;
	private EditText user_detial_feedback_message_tv;
	private TextView user_detial_type_value_tv;
	private RelativeLayout select_feedback_type;
	/**
	 * Starts at "2", the position of the second label in feedback_type_array; this is the same
	 * value that is restored after a successful send.
	 */
	private String typeId = "2";
	/**
	 * Labels for the type picker; the code reads indexes 0 to 3, so the array needs at least four
	 * entries.
	 */
	private String[] feedback_type_array;
	/**
	 * Parts of the pipe-separated client info string; parts 0, 1, 2 and 4 are read on send, so
	 * there must be at least five parts.
	 */
	private String[] clientInfoData;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idea_feedback);

		initData();
		initViews();
		initToolbar();
	}

	private void initData() {
		// split takes a regular expression, so the pipe is escaped; an unescaped "|" would match
		// the empty string and split between every character.
		clientInfoData = PlatformUtil.getClientInfo().split("\\|");
		feedback_type_array = getResources().getStringArray(R.array.feedback_type_array);
	}

	private void initToolbar() {
		toolBar = new NewToolBar(this);
		NewToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		toolBar.setToolbarCentreText(getString(R.string.service_type_Feed));
		toolBar.showRightTextButton();
		toolBar.setToolbarRightText(getString(R.string.send_btn));
		NewToolBar.right_text_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 保存反馈信息，现在是发送，不存库
				atempSaveFeedBack();
			}
		});
	}

	protected void atempSaveFeedBack() {
		// A message that StringUtil.isBlank rejects only raises a toast, and nothing is sent.
		if (StringUtil.isBlank(user_detial_feedback_message_tv.getText().toString())) {
			Util.sendToast(R.string.content_can_not_be_null);
		} else {
			FeedBackSend feedBackSend = new FeedBackSend();
			feedBackSend.setTypeId(typeId);
			feedBackSend.setContent(user_detial_feedback_message_tv.getText().toString());
			// Part 1 becomes the company, part 2 the product, part 0 the system and part 4 the
			// version; part 3 is not sent.
			feedBackSend.setTerminalCompany(clientInfoData[1]);
			feedBackSend.setTerminalProduct(clientInfoData[2]);
			feedBackSend.setTerminalSystem(clientInfoData[0]);
			feedBackSend.setTerminalVersion(clientInfoData[4]);

			// A new dialog is made for each send. Because it cannot be cancelled, it stays on
			// screen until one of the resultSend callbacks dismisses it.
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.save_progress));
			progressDialog.setCancelable(false);
			progressDialog.show();
			// The endpoint path is appended to the configured server base URL, and the outcome is
			// reported to resultSend.
			HttpProtocolService.sendProtocol(
					PrefName.getServerUrl() + "/helper/feedback/saveFeedback", feedBackSend, "POST",
                    ProtocolType.BAIDUYUN, resultSend);
		}
	}

    /**
     * Every outcome dismisses progressDialog, so this callback relies on atempSaveFeedBack having
     * created that dialog before the request was sent.
     */
    RequestResult resultSend = new RequestResult() {
        @Override
        public ProtocolType getType() {
            return ProtocolType.BAIDUYUN;
        }

        @Override
        public void onSuccess(Object bo) {
            super.onSuccess(bo);
            progressDialog.dismiss();
            // After success the form goes back to its starting state: the second type label with
            // typeId "2", and an empty message.
            setTextToView(feedback_type_array[1], 2);
            user_detial_feedback_message_tv.setText("");
            Util.alertInfo(IdeaFeedBackActivity.this, getString(R.string.feedback_alert_string));
        }

        @Override
        public void onFailure(CharSequence errCode) {
            super.onFailure(errCode);
            progressDialog.dismiss();
            Util.sendToast(IdeaFeedBackActivity.this,
                    getString(R.string.save_new_feedback_failed));
        }

        @Override
        public void OnErrorResult(CharSequence errMsg) {
            super.OnErrorResult(errMsg);
            progressDialog.dismiss();
            Util.sendToast(IdeaFeedBackActivity.this,
                    getString(R.string.save_new_feedback_failed));
        }
    };

	private void initViews() {
		user_detial_feedback_message_tv = (EditText) findViewById(R.id.user_detial_feedback_message_tv);
		user_detial_type_value_tv = (TextView) findViewById(R.id.user_detial_type_value_tv);
		select_feedback_type = (RelativeLayout) findViewById(R.id.select_feedback_type);
		select_feedback_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectFeedBackType();
			}
		});
	}

	protected void selectFeedBackType() {
		// The custom layout is set on the window after show(), because an AlertDialog installs its
		// own content when it is first shown and would replace a layout set earlier.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.setting_userinfo_dialog);
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		// The dialog width comes from the window_width dimension, and its height wraps the
		// content.
		int width = getResources().getDimensionPixelOffset(R.dimen.window_width);
		lp.width = width;
		lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		LinearLayout ll_title = (LinearLayout) window.findViewById(R.id.ll_title);
		ll_title.setVisibility(View.VISIBLE);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		TextView tv_content1 = (TextView) window.findViewById(R.id.tv_content1);
		TextView tv_content2 = (TextView) window.findViewById(R.id.tv_content2);
		TextView tv_content3 = (TextView) window.findViewById(R.id.tv_content3);
		TextView tv_content4 = (TextView) window.findViewById(R.id.tv_content4);

		tv_content1.setText(feedback_type_array[0]);
		tv_content2.setText(feedback_type_array[1]);
		tv_content3.setText(feedback_type_array[2]);
		tv_content4.setText(feedback_type_array[3]);

		LinearLayout ll_content1 = (LinearLayout) window.findViewById(R.id.ll_content1);
		LinearLayout ll_content2 = (LinearLayout) window.findViewById(R.id.ll_content2);
		LinearLayout ll_content3 = (LinearLayout) window.findViewById(R.id.ll_content3);
		LinearLayout ll_content4 = (LinearLayout) window.findViewById(R.id.ll_content4);
		// The third and fourth rows are made visible here, so all four feedback types can be
		// picked.
		ll_content3.setVisibility(View.VISIBLE);
		ll_content4.setVisibility(View.VISIBLE);
		tv_title.setText(getString(R.string.service_type_Feed));

		// Each row passes its label and its 1-based position: the first row sets typeId "1" and
		// the fourth sets "4".
		ll_content1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTextToView(feedback_type_array[0], 1);
				dialog.cancel();
			}
		});
		ll_content2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTextToView(feedback_type_array[1], 2);
				dialog.cancel();
			}
		});
		ll_content3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTextToView(feedback_type_array[2], 3);
				dialog.cancel();
			}
		});
		ll_content4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTextToView(feedback_type_array[3], 4);
				dialog.cancel();
			}
		});
	}

	protected void setTextToView(String whichText, int index) {
		// typeId is the position as text; for example, index 3 becomes "3", which is the value
		// atempSaveFeedBack sends.
		typeId = String.valueOf(index);
		user_detial_type_value_tv.setText(whichText);
	}

}
