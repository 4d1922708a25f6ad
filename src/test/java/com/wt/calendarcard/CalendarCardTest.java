/*
 * Robolectric tests for the month calendar. They cover how a single CalendarCard lays out its
 * blank cells and days, and how a CalendarCardPager pages months around DEFAULT_MONTH_INDEX,
 * reports page changes, marks days, passes cell taps to its listener and gives month bounds. setUp
 * builds a real activity and a pager whose listeners record into the fields. The tests put views
 * on screen with show, drain the main looper with idle so that layout and posted work finish, and
 * find cards and day cells through the card and cell helpers.
 */
package com.wt.calendarcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.wt.calendar_card.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "en")
public class CalendarCardTest {
	/**
	 * Pager index of the current month; NOW + n is n months later.
	 */
	private static final int NOW = CalendarCardPager.DEFAULT_MONTH_INDEX;
	private Activity activity;
	private CalendarCardPager pager;
	/**
	 * Every position and month reported by the page-change listener, in the order they came.
	 */
	private final List<Integer> pages = new ArrayList<>();
	private final List<Calendar> months = new ArrayList<>();
	private int clickedCard;
	private CardGridItem clickedItem;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		pager = new CalendarCardPager(activity);
		// Records the page position and the grid item of the last tapped cell.
		pager.init(activity, (position, v, item) -> {
			clickedCard = position;
			clickedItem = item;
		});
		pager.setOnCalPageChange((position, date) -> {
			pages.add(position);
			months.add(date);
		});
	}

	@Test
	public void cardShowsItsMonthAfterTheBlankCellsOfTheFirstWeek() {
		CalendarCard card = new CalendarCard(activity, 0, null);
		// 2025-01-01 is a Wednesday: three blank cells before day 1
		card.setDateDisplay(activity, new GregorianCalendar(2025, Calendar.JANUARY, 20));
		// Each test calls notifyChanges after changing the month or the marks and before it checks
		// the grid.
		card.notifyChanges();
		show(card);

		assertEquals("January 2025", text(card, R.id.cardTitle));
		GridView grid = (GridView) card.findViewById(R.id.cardGrid);
		// Cells 0–2 are the blanks: disabled and without a number.
		for (int i = 0; i < 3; i++) {
			assertFalse(grid.getChildAt(i).isEnabled());
			assertEquals("", text(grid.getChildAt(i), R.id.value));
		}
		assertTrue(grid.getChildAt(3).isEnabled());
		assertEquals("1", text(grid.getChildAt(3), R.id.value));
		// Day 31 sits at cell 3 + 30 = 33.
		assertEquals("31", text(grid.getChildAt(33), R.id.value));
	}

	@Test
	public void blankCellsOfANewMonthKeepNothingOfTheDaysTheyShowedBefore() {
		CalendarCard card = new CalendarCard(activity, 0, null);
		// June 2025 begins on a Sunday: its day 1 stands where January's first blank cell will be
		card.setDateDisplay(activity, new GregorianCalendar(2025, Calendar.JUNE, 1));
		// Marks day 1, which in June is cell 0, so that cell carries a sign before the month
		// changes.
		card.setCalDays(new HashSet<>(Arrays.asList(1)));
		card.notifyChanges();
		show(card);
		GridView grid = (GridView) card.findViewById(R.id.cardGrid);
		// The tap puts the selection on cell 0 as well.
		grid.getChildAt(0).performClick();
		idle();
		card.setDateDisplay(activity, new GregorianCalendar(2025, Calendar.JANUARY, 20));
		card.notifyChanges();
		idle();

		// In January cell 0 is a blank, so June 1's number, sign and selection image must all be
		// gone.
		assertEquals("", text(grid.getChildAt(0), R.id.value));
		assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.sign).getVisibility());
		Drawable circle = ((ImageView) grid.getChildAt(0).findViewById(R.id.select)).getDrawable();
		// The selection image counts as cleared when there is no drawable or its bitmap is null.
		assertTrue(circle == null || ((BitmapDrawable) circle).getBitmap() == null);
	}

	@Test
	public void pagerMovesBetweenMonthsAndReportsTheChange() {
		show(pager);
		pager.switchToCurrent();
		idle();
		pager.setCurrentItem(NOW + 1, false);
		idle();

		// Reports made before the first NOW are ignored, so only NOW followed by NOW + 1 is
		// compared.
		assertEquals(Arrays.asList(NOW, NOW + 1), pages.subList(pages.indexOf(NOW), pages.size()));
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MONTH, 1);
		Calendar reported = months.get(months.size() - 1);
		assertEquals(next.get(Calendar.YEAR), reported.get(Calendar.YEAR));
		assertEquals(next.get(Calendar.MONTH), reported.get(Calendar.MONTH));
		assertEquals(next.get(Calendar.MONTH), pager.getCurrCalendar().get(Calendar.MONTH));
		// The config sets the en locale, so the title must match "MMMM yyyy" formatted for next
		// month.
		assertEquals(new java.text.SimpleDateFormat("MMMM yyyy").format(next.getTime()),
				text(card(NOW + 1), R.id.cardTitle));
	}

	@Test
	public void markedDaysShowTheirSign() {
		showCurrentMonth();
		// setCalDays takes the page index and the set of day numbers to mark.
		pager.setCalDays(NOW, new HashSet<>(Arrays.asList(5, 20)));
		idle();

		assertEquals(View.VISIBLE, cell(card(NOW), 5).findViewById(R.id.sign).getVisibility());
		assertEquals(View.VISIBLE, cell(card(NOW), 20).findViewById(R.id.sign).getVisibility());
		// An unmarked day keeps its sign INVISIBLE.
		assertEquals(View.INVISIBLE, cell(card(NOW), 6).findViewById(R.id.sign).getVisibility());
	}

	@Test
	public void tapOnADayReachesOnCellItemClickWithThatDay() {
		showCurrentMonth();
		// cell finds the day by its number text, so this taps the 10th of the current month.
		cell(card(NOW), 10).performClick();

		Calendar now = Calendar.getInstance();
		assertEquals(NOW, clickedCard);
		assertEquals(Integer.valueOf(10), clickedItem.getDayOfMonth());
		assertEquals(now.get(Calendar.YEAR), clickedItem.getDate().get(Calendar.YEAR));
		assertEquals(now.get(Calendar.MONTH), clickedItem.getDate().get(Calendar.MONTH));
		assertEquals(10, clickedItem.getDate().get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void startAndEndBoundTheMonth() {
		Calendar start = Calendar.getInstance();
		// getStart and getEnd give epoch milliseconds for the month on that page.
		start.setTimeInMillis(pager.getStart(NOW));
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(pager.getEnd(NOW));
		Calendar now = Calendar.getInstance();

		assertEquals(now.get(Calendar.MONTH), start.get(Calendar.MONTH));
		assertEquals(1, start.get(Calendar.DAY_OF_MONTH));
		// The start is midnight: hour, minute, second and millisecond are all zero, so their sum
		// is 0.
		assertEquals(0, start.get(Calendar.HOUR_OF_DAY) + start.get(Calendar.MINUTE)
				+ start.get(Calendar.SECOND) + start.get(Calendar.MILLISECOND));
		assertEquals(now.get(Calendar.MONTH), end.get(Calendar.MONTH));
		assertEquals(now.getActualMaximum(Calendar.DAY_OF_MONTH), end.get(Calendar.DAY_OF_MONTH));
		// End is the month's last millisecond: 31 Jan 23:59:59.999 plus 1 ms is 1 Feb 00:00, the
		// next page's start.
		assertEquals(pager.getStart(NOW + 1), pager.getEnd(NOW) + 1);
	}

	@Test
	public void marksOfAPageComeBackWhenItsCardIsRebuilt() {
		showCurrentMonth();
		pager.setCalDays(NOW, new HashSet<>(Arrays.asList(5)));
		CalendarCard before = card(NOW);
		// Moving three pages away and back makes the pager build a new card for NOW, and the marks
		// set above must still show on it.
		pager.setCurrentItem(NOW + 3, false);
		idle();
		pager.setCurrentItem(NOW, false);
		idle();

		assertFalse(before == card(NOW));
		assertEquals(View.VISIBLE, cell(card(NOW), 5).findViewById(R.id.sign).getVisibility());
	}

	private void showCurrentMonth() {
		show(pager);
		pager.switchToCurrent();
		idle();
	}

	private void show(View view) {
		activity.setContentView(view);
		idle();
	}

	private static void idle() {
		// Runs the tasks queued on the main looper so layout and adapter work finish before the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private CalendarCard card(int position) {
		// A card is matched to a position by comparing its list view with the one the pager holds
		// for that position.
		for (int i = 0; i < pager.getChildCount(); i++) {
			CalendarCard card = (CalendarCard) pager.getChildAt(i);
			if (card.getCalListView() == pager.getListView(position))
				return card;
		}
		throw new AssertionError("no card at " + position);
	}

	private static View cell(CalendarCard card, int day) {
		GridView grid = (GridView) card.findViewById(R.id.cardGrid);
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Blank cells have empty text, so they never match a day number.
			if (text(grid.getChildAt(i), R.id.value).equals(String.valueOf(day)))
				return grid.getChildAt(i);
		}
		throw new AssertionError("no cell for day " + day);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
