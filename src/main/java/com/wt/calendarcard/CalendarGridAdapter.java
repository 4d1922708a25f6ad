/*
 * Supplies the cells of one month grid laid out in Sunday-first weeks: blank cells up to the
 * weekday of day 1, one cell per day, then blanks through Saturday. mCalendar gives the month,
 * mSigns the day numbers to mark and checkedIndex the tapped grid position. Each bind paints today
 * with a blue circle, the tapped day with a darker blue or gray circle, and marked days with a
 * gray sign. A tap stores the position, redraws the grid, then reports the card position, the cell
 * view and the CardGridItem held on the day's TextView tag.
 */
package com.wt.calendarcard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wt.calendar_card.R;

import java.util.Calendar;
import java.util.Set;
import java.util.TreeSet;

/**
 * 卡片grid适配器
 */
public class CalendarGridAdapter extends BaseAdapter {
	private OnCellItemClick mOnCellItemClick;
	private Context mContext;
	private Calendar mCalendar;
	// 已选中的位置
	private int checkedIndex = -1;
	/**
	 * Day-of-month numbers to mark; setCalDays may set it to null, which getView treats as no
	 * marks.
	 */
	private Set<Integer> mSigns = new TreeSet<Integer>();

	private int mPosition = -1;

	public CalendarGridAdapter(Context context, OnCellItemClick onCellItemClick, int cardPosition) {
		mOnCellItemClick = onCellItemClick;
		this.mContext = context;
		this.mCalendar = Calendar.getInstance();
		mPosition = cardPosition;
	}

	/**
	 * 日期标记
	 * 
	 * @param mSigns
	 */
	public void setCalDays(Set<Integer> mSigns) {
		this.mSigns = mSigns;
	}

	/**
	 * A null calendar keeps the previous month.
	 */
	public void setCalendar(Calendar calendar) {
		if(calendar != null) {
			this.mCalendar = calendar;
		}
	}

	@Override
	public int getCount() {
		// Always a multiple of seven. Example: a 31-day month starting on Wednesday has 3 leading
		// blanks and ends on Friday with 1 trailing blank, giving 35 cells. Works on a copy so
		// mCalendar is left untouched.
		return ((Calendar) mCalendar.clone()).getActualMaximum(Calendar.DAY_OF_MONTH) + getDaySpacingStart() + getDaySpacingEnd();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CheckableLayout l;

		ViewHolder holder;
		if (convertView == null) {
			// The cast requires mContext to be an Activity; any other Context throws
			// ClassCastException.
			l = (CheckableLayout) ((Activity) mContext).getLayoutInflater().inflate(R.layout.card_cell, parent, false);

			holder = new ViewHolder();
			holder.selectView = (ImageView) l.findViewById(R.id.select);
			holder.signView = (ImageView) l.findViewById(R.id.sign);
			holder.valueView = (TextView) l.findViewById(R.id.value);
			l.setTag(holder);
		} else {
			l = (CheckableLayout) convertView;
			holder = (ViewHolder) l.getTag();
		}
		// 为不同的item添加不同的监听器
		l.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh listener is set on every bind because a recycled view may have stood for
				// another position. checkedIndex is a grid position, not a date, and setCalendar
				// does not reset it.
				checkedIndex = position;
				notifyDataSetChanged();
				if (mOnCellItemClick != null) {
					// Set on the value TextView's tag while binding a day cell.
					CardGridItem gridItem = (CardGridItem) v.findViewById(R.id.value).getTag();
					mOnCellItemClick.onCellClick(mPosition, v, gridItem);
				}
			}
		});
		// A recycled cell may still show another day: blank cells show no day, sign or circle.
		holder.valueView.setText("");
		holder.signView.setVisibility(View.INVISIBLE);
		holder.selectView.setImageBitmap(null);
		// Positions before day 1 and after the last day stay blank and disabled.
		if (position < getDaySpacingStart()) {
			l.setEnabled(false);
			l.setVisibility(View.VISIBLE);
		} else if (position >= getCount() - getDaySpacingEnd()) {
			l.setEnabled(false);
			l.setVisibility(View.VISIBLE);
		} else {
			l.setVisibility(View.VISIBLE);
			// Maps position to day: with 3 leading blanks, position 3 is day 1 and position 33 is
			// day 31.
			final int day = position - getDaySpacingStart() + 1;
			Calendar cal = (Calendar) mCalendar.clone();
			cal.set(Calendar.DAY_OF_MONTH, day);
			// The clone keeps mCalendar's year, month and time, with only the day replaced.
			holder.valueView.setTag(new CardGridItem(day).setEnabled(true).setDate(cal));

			l.setEnabled(true);
			l.setVisibility(View.VISIBLE);

			holder.valueView.setText("" + day);

			// Matches on day number alone, so the same set marks the same days in any month.
			if (mSigns != null && mSigns.contains(day)) {
				 holder.signView.setVisibility(View.VISIBLE);
				holder.signView.setImageBitmap(getRoundedColorBitmap(200, mContext.getResources().getColor(R.color.cjsxy_gary)));
			} else {
				holder.signView.setVisibility(View.INVISIBLE);
			}
			// Today always gets a circle, darker blue when tapped and lighter blue otherwise;
			// other days get a gray circle only when tapped.
			if (isToday(cal)) {
				if (position == checkedIndex) {
					holder.valueView.setTextColor(Color.WHITE);
					holder.selectView.setImageBitmap(getRoundedColorBitmap(200, mContext.getResources().getColor(R.color.cjsxy_dk_blue)));
				} else {
					holder.valueView.setTextColor(Color.WHITE);
					holder.selectView.setImageBitmap(getRoundedColorBitmap(200, mContext.getResources().getColor(R.color.cjsxy_blue)));
				}
			} else {
				if (position == checkedIndex) {
					holder.valueView.setTextColor(Color.WHITE);
					holder.selectView.setImageBitmap(getRoundedColorBitmap(200, mContext.getResources().getColor(R.color.cjsxy_gary)));
				} else {
					holder.valueView.setTextColor(mContext.getResources().getColor(R.color.cjsxy_dk_gary));
					holder.selectView.setImageBitmap(null);
				}
			}
		}

		return l;
	}

	/**
	 * Compares year and day of year with the current moment, so cal1's time of day does not
	 * matter.
	 */
	private boolean isToday(Calendar cal1) {
		Calendar cal2 = Calendar.getInstance();
		boolean sameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
		boolean sameDate = cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
		return sameYear && sameDate;
	}

	/**
	 * 每月first day之前的空格数
	 */
	private int getDaySpacingStart() {
		Calendar cal = (Calendar) mCalendar.clone();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so a month starting on Sunday gets 0
		// blanks and one starting on Saturday gets 6.
		return cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	private int getDaySpacingEnd() { // 结束日期之后的空格数
		Calendar cal = (Calendar) mCalendar.clone();
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		// Example: a last day on Friday (6) leaves 1 blank; a last day on Saturday leaves none.
		return Calendar.SATURDAY - cal.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * Caches a cell's three child views on its tag so recycled cells skip findViewById.
	 */
	private class ViewHolder {
		public TextView valueView;
		public ImageView signView;
		public ImageView selectView;
	}

	/**
	 * This draws a filled circle on a transparent square bitmap, pxWidth pixels wide.
	 */
	public static Bitmap getRoundedColorBitmap(int pxWidth, int color) {
		int width = pxWidth, height = pxWidth;
		// Integer halving: 200 gives radius and centre 100, so the circle touches all four edges.
		float radius = pxWidth / 2;
		float cx = pxWidth / 2, cy = pxWidth / 2;
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(output);
	    Paint paint = new Paint();
	    paint.setAntiAlias(true);
	    // Alpha 0 clears the bitmap to transparent so only the circle shows.
	    canvas.drawARGB(0, 0, 0, 0);
	    paint.setColor(color);
	    canvas.drawCircle(cx, cy, radius, paint);
	    return output;
	}

}
