/*
 * CalendarGridAdapter calls this with card position, clicked cell, CardGridItem.
 */
package com.wt.calendarcard;

import android.view.View;

public interface OnCellItemClick {

	public void onCellClick(int position, View v, CardGridItem item);

}
