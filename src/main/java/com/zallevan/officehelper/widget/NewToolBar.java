package com.zallevan.officehelper.widget;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jw.cjzc.c.R;

/**
 * 标题栏：binds the views of the layout toolbar (included in the activity's content view) into
 * the static fields below, so the last toolbar built is the one they refer to. The right text
 * button and the right image button start hidden.
 */
public class NewToolBar {

	/** 左侧返回按钮 */
	public static View left_btn;
	/** 右侧文字按钮 */
	public static TextView right_text_btn;
	/** 右侧图片按钮 */
	public static ImageView right_btn;
	/** 中间标题 */
	private static TextView centre_tv;

	public NewToolBar(Activity activity) {
		left_btn = activity.findViewById(R.id.toolbar_left_back_btn);
		right_text_btn = (TextView) activity.findViewById(R.id.toolbar_right_button);
		right_btn = (ImageView) activity.findViewById(R.id.toolbar_right_iv);
		centre_tv = (TextView) activity.findViewById(R.id.toolbar_title_tv);
	}

	public void setToolbarCentreText(String text) {
		centre_tv.setText(text);
	}

	public void setToolbarRightText(String text) {
		right_text_btn.setText(text);
	}

	public void showRightTextButton() {
		right_text_btn.setVisibility(View.VISIBLE);
	}

	public void showRightButton() {
		right_btn.setVisibility(View.VISIBLE);
	}

	public void hideLeftButton() {
		left_btn.setVisibility(View.INVISIBLE);
	}

	public static void hideRightButton() {
		right_btn.setVisibility(View.GONE);
	}
}
