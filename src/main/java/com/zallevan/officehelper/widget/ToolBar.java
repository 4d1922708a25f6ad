package com.zallevan.officehelper.widget;

import android.app.Activity;

/**
 * 标题栏（旧名）：the same toolbar as NewToolBar, static members included.
 */
public class ToolBar extends NewToolBar {

	public ToolBar(Activity activity) {
		super(activity);
	}
}
