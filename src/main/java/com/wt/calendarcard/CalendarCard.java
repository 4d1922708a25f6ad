/*
 * Builds one month card: it inflates card_view, fills its GridView through a CalendarGridAdapter
 * with the days of dateDisplay, shows the month title formatted with the day_format string
 * pattern, and labels the seven weekday headers Sunday first to match the grid's week layout. The
 * card position and cell-click listener taken by the three-argument constructor are handed to the
 * adapter inside init, so they have to be set before init runs. To show another month, call
 * setDateDisplay for the title and then notifyChanges for the grid; setCalDays swaps the marked
 * days and redraws. The inflated layout also holds a PullToRefreshListView, returned by
 * getCalListView.
 */
package com.wt.calendarcard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wt.calendar_card.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Set;

/**
 * 日历卡片
 */
public class CalendarCard extends RelativeLayout {
	private int itemLayout = R.layout.card_item_simple;
	/**
	 * Month shown; init fills it with the current date and time while it is still null.
	 */
	private Calendar dateDisplay;
	private ArrayList<CheckableLayout> cells = new ArrayList<>();
	private TextView cardTitle; // 当前月份显示
	private GridView cardGrid; // 日期网格
	private CalendarGridAdapter mAdapter;
	private OnItemRender mOnItemRenderDefault; // 默认item渲染事件
	private OnItemRender mOnItemRender;
	/**
	 * Stays -1 unless the three-argument constructor supplies it; the adapter passes it back
	 * unchanged in each cell click.
	 */
	private int mPosition = -1; // grid卡片位置
	private OnCellItemClick mOnCellItemClick;
	private PullToRefreshListView listView;

	public CalendarCard(Context context, int cardPosition, OnCellItemClick onCellItemClick) {
		super(context);
		mPosition = cardPosition;
		mOnCellItemClick = onCellItemClick;
		init(context);
	}

	public CalendarCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CalendarCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PullToRefreshListView getCalListView() {
		return listView;
	}

	private void init(Context ctx) {
		// In the layout editor nothing is inflated, so the views and adapter stay null and
		// notifyChanges, setCalDays or setDateDisplay would throw.
		if (isInEditMode())
			return;
		View layout = LayoutInflater.from(ctx).inflate(R.layout.card_view, null, false);
		if (dateDisplay == null)
			dateDisplay = Calendar.getInstance();
		cardTitle = (TextView) layout.findViewById(R.id.cardTitle);
		cardGrid = (GridView) layout.findViewById(R.id.cardGrid);

		mAdapter = new CalendarGridAdapter(ctx, mOnCellItemClick, mPosition);
		cardGrid.setAdapter(mAdapter);

		notifyChanges();

		cardTitle.setText(new SimpleDateFormat(ctx.getString(R.string.day_format), Locale.getDefault())
				.format(dateDisplay.getTime()));

		listView = (PullToRefreshListView) layout.findViewById(R.id.calendar_lv);

		((TextView) layout.findViewById(R.id.cardDay1)).setText("SUN");
		((TextView) layout.findViewById(R.id.cardDay2)).setText("MON");
		((TextView) layout.findViewById(R.id.cardDay3)).setText("TUE");
		((TextView) layout.findViewById(R.id.cardDay4)).setText("WED");
		((TextView) layout.findViewById(R.id.cardDay5)).setText("THU");
		((TextView) layout.findViewById(R.id.cardDay6)).setText("FRI");
		((TextView) layout.findViewById(R.id.cardDay7)).setText("SAT");

		// The layout was inflated without a parent, so its root gets WRAP_CONTENT params here.
		addView(layout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	private void updateCells() {

	}

	public int getItemLayout() {
		return itemLayout;
	}

	public void setItemLayout(int itemLayout) {
		this.itemLayout = itemLayout;
	}

	public OnItemRender getOnItemRender() {
		return mOnItemRender;
	}

	public Calendar getDateDisplay() {
		return dateDisplay;
	}

	/**
	 * Changes only the title; the grid keeps the old month until notifyChanges runs. Needs init to
	 * have run, since cardTitle is used.
	 */
	public void setDateDisplay(Context ctx, Calendar dateDisplay) {
		this.dateDisplay = dateDisplay;
		cardTitle.setText(new SimpleDateFormat(ctx.getString(R.string.day_format), Locale.getDefault())
				.format(dateDisplay.getTime()));
	}

	public OnCellItemClick getOnCellItemClick() {
		return mOnCellItemClick;
	}

	public void setOnCellItemClick(OnCellItemClick mOnCellItemClick) {
		this.mOnCellItemClick = mOnCellItemClick;
	}

	public void notifyChanges() {

		// If dateDisplay is null the adapter keeps whatever month it already had.
		mAdapter.setCalendar(dateDisplay);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 日期标记
	 * 
	 * @param days
	 */
	public void setCalDays(Set<Integer> days) {
		// The adapter keeps this set itself rather than a copy and matches day-of-month numbers
		// against it; null shows no marks.
		mAdapter.setCalDays(days);
		mAdapter.notifyDataSetChanged();
	}

}
