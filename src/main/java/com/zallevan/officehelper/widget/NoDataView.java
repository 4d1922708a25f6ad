package com.zallevan.officehelper.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.jw.cjzc.c.R;

/**
 * The "nothing here" line shown in a list that has no rows, e.g. as a list header.
 */
public class NoDataView extends TextView {

	public NoDataView(Context context) {
		super(context);
		int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
		setGravity(Gravity.CENTER);
		setText(R.string.no_data);
	}
}
