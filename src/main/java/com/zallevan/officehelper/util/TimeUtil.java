package com.zallevan.officehelper.util;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.base.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式
 */
public class TimeUtil {

	/**
	 * @param time epoch milliseconds
	 * @return the date and time in the app language's pattern (string time_comment_format)
	 */
	public static String getTimeZh(long time) {
		String pattern = MyApplication.getContext().getString(R.string.time_comment_format);
		return new SimpleDateFormat(pattern).format(new Date(time));
	}
}
