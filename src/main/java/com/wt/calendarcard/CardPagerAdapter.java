/*
 * Serves one month per ViewPager page. Position p shows the month p − DEFAULT_MONTH_INDEX months
 * from today, computed fresh from Calendar.getInstance each time. mCards holds only the cards
 * between instantiateItem and destroyItem. mCalDays keeps day marks across that, so a card that is
 * created again gets its marks back. setPrimaryItem reports each page change once, and getStart
 * and getEnd give a page's month as a millisecond range.
 */
package com.wt.calendarcard;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Calendar;
import java.util.Set;

/**
 * 月份卡片适配器: 每页一个月, 第 DEFAULT_MONTH_INDEX 页为当前月
 */
public class CardPagerAdapter extends PagerAdapter {
	private Context mContext;
	private OnCellItemClick mOnCellItemClick;
	private OnCalPageChange mOnCalPageChange;
	/**
	 * Only attached cards, so get returns null for a page that is not created or has been
	 * destroyed.
	 */
	private SparseArray<CalendarCard> mCards = new SparseArray<CalendarCard>();
	// 每页的日期标记, 卡片重建时再用
	private SparseArray<Set<Integer>> mCalDays = new SparseArray<Set<Integer>>();
	/**
	 * -1 matches no page, so the first setPrimaryItem always calls afterChange.
	 */
	private int mPrimary = -1;

	public CardPagerAdapter(Context context, OnCellItemClick onCellItemClick) {
		mContext = context;
		mOnCellItemClick = onCellItemClick;
	}

	public void setOnCalPageChange(OnCalPageChange onCalPageChange) {
		mOnCalPageChange = onCalPageChange;
	}

	@Override
	public int getCount() {
		return CalendarCardPager.MAX_MONTH_COUNT;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		CalendarCard card = new CalendarCard(mContext, position, mOnCellItemClick);
		card.setDateDisplay(mContext, getMonth(position));
		card.notifyChanges();
		// Marks stored by updateCalDays before this card existed are applied here.
		if (mCalDays.get(position) != null)
			card.setCalDays(mCalDays.get(position));
		mCards.put(position, card);
		container.addView(card);
		return card;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		mCards.remove(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// ViewPager calls setPrimaryItem often for the same page, and this check keeps afterChange
		// to one call per change.
		if (position != mPrimary) {
			mPrimary = position;
			if (mOnCalPageChange != null)
				mOnCalPageChange.afterChange(position, getMonth(position));
		}
	}

	/**
	 * 日期标记
	 */
	public void updateCalDays(Set<Integer> days, int position) {
		// Stored even when the card does not exist yet; instantiateItem applies it later.
		mCalDays.put(position, days);
		CalendarCard card = mCards.get(position);
		if (card != null)
			card.setCalDays(days);
	}

	/**
	 * 卡片下的列表, 卡片未创建时为null
	 */
	public PullToRefreshListView getCalListView(int position) {
		CalendarCard card = mCards.get(position);
		return card == null ? null : card.getCalListView();
	}

	/**
	 * 该月第一天 00:00:00.000
	 */
	public long getStart(int position) {
		return getMonthStart(position).getTimeInMillis();
	}

	/**
	 * 该月最后一天 23:59:59.999
	 */
	public long getEnd(int position) {
		Calendar cal = getMonthStart(position);
		cal.add(Calendar.MONTH, 1);
		// Example: a start of March 1 00:00:00.000 plus one month is April 1, and minus 1 ms gives
		// March 31 23:59:59.999.
		return cal.getTimeInMillis() - 1;
	}

	private Calendar getMonth(int position) {
		Calendar cal = Calendar.getInstance();
		// Calendar.add clamps the day, e.g. January 31 plus one month gives the end of February;
		// getMonthStart then resets the day to 1.
		cal.add(Calendar.MONTH, position - CalendarCardPager.DEFAULT_MONTH_INDEX);
		return cal;
	}

	private Calendar getMonthStart(int position) {
		Calendar cal = getMonth(position);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

}
