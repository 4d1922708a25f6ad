/*
 * A ViewPager whose pages are months: page DEFAULT_MONTH_INDEX (360) is the current month and each
 * page away from it moves one month forward or back. init must be called first, since it creates
 * the CardPagerAdapter that setOnCalPageChange, setCalDays, getListView, getStart and getEnd all
 * call into; before that, each of them throws on the null adapter.
 */
package com.wt.calendarcard;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Calendar;
import java.util.Set;

public class CalendarCardPager extends ViewPager {

	private CardPagerAdapter mCardPagerAdapter;

	private OnCellItemClick mOnCellItemClick;

	public CalendarCardPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
	}

	public CalendarCardPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CalendarCardPager(Context context) {
		super(context);
	}

	public void init(Context context, OnCellItemClick mOnCellItemClick) {
		this.mOnCellItemClick = mOnCellItemClick;

		mCardPagerAdapter = new CardPagerAdapter(context, mOnCellItemClick);

		setAdapter(mCardPagerAdapter);

	}

	/**
	 * 当前日期月份
	 */
	public void switchToCurrent() {
		// Jumps to the current month without scroll animation, unlike resetToDefault.
		setCurrentItem(DEFAULT_MONTH_INDEX, false);
	}

	public CardPagerAdapter getCardPagerAdapter() {
		return mCardPagerAdapter;
	}

	public OnCellItemClick getOnCellItemClick() {
		return mOnCellItemClick;
	}

	/**
	 * 改变日历
	 */
	public void setOnCalPageChange(OnCalPageChange onCalPageChange) {
		mCardPagerAdapter.setOnCalPageChange(onCalPageChange);
	}

	/**
	 * 当前位置月份
	 */
	public Calendar getCurrCalendar() {
		// Offsets from the current moment by the page's distance from 360: page 362 gives two
		// months ahead, page 358 two months back. Calendar.add clamps the day, so from the 31st
		// one month ahead lands on that month's last day.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MONTH, getCurrentItem() - DEFAULT_MONTH_INDEX);
		return cal;
	}

	/**
	 * 日期标记
	 * 
	 * @param num
	 *            卡片位置
	 * @param mSingins
	 */
	public void setCalDays(int num, Set<Integer> mSingins) {
		mCardPagerAdapter.updateCalDays(mSingins, num);
	}
	
	/**
	 * 获取列表
	 */
	public PullToRefreshListView getListView(int currentItem) {
		return mCardPagerAdapter.getCalListView(currentItem);
	}
	
	/**
	 * 开始日期
	 */
	public long getStart(int currentItem) {
		return mCardPagerAdapter.getStart(currentItem);
	}
	
	/**
	 * 结束日期
	 */
	public long getEnd(int currentItem) {
		return mCardPagerAdapter.getEnd(currentItem);
	}

	/**
	 * 默认当前月
	 */
	public int getDefaultItem() {
		return DEFAULT_MONTH_INDEX;
	}

	public static final int MAX_MONTH_COUNT = 1560;

	public static final int DEFAULT_MONTH_INDEX = 360;

	/**
	 * 重置到当前日期
	 */
	public void resetToDefault() {
		// Uses ViewPager's default transition rather than the instant jump of switchToCurrent.
		setCurrentItem(DEFAULT_MONTH_INDEX);
	}

}
