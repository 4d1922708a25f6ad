/*
 * Holds the data of one day cell: the day number given at construction, a full date and whether
 * the cell is enabled. The setters return this so calls can be chained.
 */
package com.wt.calendarcard;

import java.util.Calendar;

/**
 * 日期格子的数据, 作为日期TextView的tag
 */
public class CardGridItem {
	private Integer dayOfMonth;
	private Calendar date;
	private boolean enabled;

	public CardGridItem(Integer dayOfMonth) {
		this.dayOfMonth = dayOfMonth;
	}

	public Integer getDayOfMonth() {
		return dayOfMonth;
	}

	public Calendar getDate() {
		return date;
	}

	public CardGridItem setDate(Calendar date) {
		this.date = date;
		return this;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public CardGridItem setEnabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}

}
