/*
 * Callback receiving a calendar page position and its Calendar.
 */
package com.wt.calendarcard;

import java.util.Calendar;

public interface OnCalPageChange {

	public void afterChange(int position, Calendar mDate);

}
