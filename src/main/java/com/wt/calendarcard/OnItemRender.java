/*
 * Callback that lets a caller style a day cell's view from its CardGridItem data.
 */
package com.wt.calendarcard;

/**
 * 日期格子的渲染回调
 */
public interface OnItemRender {

	public void onRender(CheckableLayout v, CardGridItem item);

}
