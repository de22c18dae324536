/*
 * Shows one month as a grid of day cells under a header title with back and forward buttons, or
 * only the header with a single date when minimized. Every change of the selected date, the
 * adapter or the minimized state ends in refreshCalendar. It rebuilds the grid around
 * selectedDate, asks the optional CalendarViewAdapter whether each shown day gets the event
 * marker, and picks each cell's colours from the selected date and today. Day clicks and the four
 * step methods update selectedDate and report it to the optional CalendarViewListener. The scratch
 * Calendar fields are shared by these methods, so concurrent calls would overwrite each other's
 * values.
 */
package se.lanteno.dynapp.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import se.lanteno.dynapp.Localization;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.UI;

/**
 * View that displays one month in a calendar-format with a header with name of month and arrows to change month.
 * <p/>
 * A CalendarViewAdapter can be attached to CalendarView ( setAdapter() ) to visualize that a day have a event or not.
 */
public class CalendarView extends FrameLayout {
	/**
	 * Notified by day clicks and by the four step methods; setSelectedDate does not notify it.
	 */
	CalendarViewListener listener = null;
	private CalendarViewAdapter adapter = null;
	/**
	 * The date everything is drawn around: its year and month choose the grid and its day the
	 * highlighted cell. The constructor sets it to now before the first refresh.
	 */
	Date selectedDate = null;
	/**
	 * Cell currently painted with the selection colours. refreshCalendar sets it and the click
	 * handler replaces it, so an in-month click repaints only two cells instead of the whole grid.
	 */
	FrameLayout previousDateFrameLayout;

	private final View calendarContainer;
	private final View weekDayContainer;

	/**
	 * Text colour for days of the selected month; kept because refreshCalendar derives every
	 * cell's text colour from it again.
	 */
	private int color = Color.WHITE;
	/**
	 * Text colour for the leading and trailing days that belong to neighbouring months.
	 */
	private int secondaryColor = Color.LTGRAY;
	private int calendarEventMarkerColor = Color.WHITE;
	private int calendarSelectionMarkerColor = Color.BLUE;
	private int calendarTodayMarkerColor = Color.LTGRAY;

	private Drawable eventMarker;

	/**
	 * Scratch calendars: selectedDateCalendar for stepping and reading the selected month, cal1
	 * and cal2 for sameDay and sameMonth, each overwritten on every use.
	 */
	private Calendar selectedDateCalendar = Calendar.getInstance();
	private Calendar cal1 = Calendar.getInstance();
	private Calendar cal2 = Calendar.getInstance();

	/**
	 * When true, the grid and weekday row are hidden, the buttons step by day and the title
	 * includes the day.
	 */
	boolean minimized;

	/**
	 * Listener for when a date is selected. (Also each time the month is changed)
	 */
	public interface CalendarViewListener {
		/**
		 * Fired every time a date is clicked/selected.
		 *
		 * @param date clicked.
		 */
		void onDateSelected(Date date);
	}

	/**
	 * A adapter that allows the customization if certain dates have events.
	 */
	public interface CalendarViewAdapter {

		/**
		 * @return true if the day have a event.
		 */
		boolean hasEventsOnDate(Date date);
	}

	/**
	 * Inflates the layout into this view and wires the buttons. selectedDate must be set before
	 * refreshCalendar reads it, and the colour setters run first so the first draw has a text
	 * colour and a ready eventMarker drawable.
	 */
	public CalendarView(final Context context) {
		super(context);
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.calendar_view, this, true);

		calendarContainer = findViewById(R.id.calendarContainer);
		weekDayContainer = findViewById(R.id.weekdayContainer);

		findViewById(R.id.backButton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (minimized) {
					previousDay();
				} else {
					previousMonth();
				}
			}
		});

		findViewById(R.id.forwardButton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (minimized) {
					nextDay();
				} else {
					nextMonth();
				}
			}
		});

		selectedDate = new Date();
		setupWeekdaysRow();
		setTextColor(color);
		setCalendarEventMarkerColor(calendarEventMarkerColor);
		refreshCalendar();
	}

	public void setHeaderColor(int color) {
		findViewById(R.id.calendarHeaderContainer).setBackgroundColor(color);
	}

	/**
	 * Colours every grid divider, including the one above the sixth row while that row is hidden.
	 */
	public void setBorderColor(int color) {
		List<View> dividers = allDividers();
		for (View v : dividers) {
			v.setBackgroundColor(color);
		}
	}

	/**
	 * Reaches all 42 cells at once, but refreshCalendar later replaces each cell's text colour, so
	 * the stored value is what lasts for in-month days.
	 */
	public void setTextColor(int color) {
		this.color = color;
		List<FrameLayout> dayLayouts = allDayLayouts(true);
		for (FrameLayout l : dayLayouts) {
			TextView tv = (TextView) l.findViewById(R.id.text);
			tv.setTextColor(color);
		}
	}

	public void setTitleColor(int color) {
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setTextColor(color);
	}

	public void setDayColor(int color) {
		List<TextView> days = allWeekdays();
		for (TextView tv : days) {
			tv.setTextColor(color);
		}
	}

	/**
	 * Loads a fresh event_marker drawable and tints it with SRC_ATOP, so only its opaque pixels
	 * take the colour. Cells receive the new drawable only at the next refreshCalendar.
	 */
	public void setCalendarEventMarkerColor(int color) {
		calendarEventMarkerColor = color;
		Resources resources = getResources();
		eventMarker = resources.getDrawable(R.drawable.event_marker);
		eventMarker.setColorFilter(calendarEventMarkerColor, PorterDuff.Mode.SRC_ATOP);
	}

	/**
	 * Stored only; takes effect at the next refresh or day click.
	 */
	public void setCalendarSelectionMarkerColor(int color) {
		calendarSelectionMarkerColor = color;
	}

	public void setCalendarTodayMarkerColor(int color) {
		calendarTodayMarkerColor = color;
	}

	/**
	 * getShortWeekdays is indexed by the Calendar day constants, with Sunday at 1 and an empty
	 * entry at 0. So i starts at 1, and the seven labels get Sunday through Saturday in list
	 * order.
	 */
	private void setupWeekdaysRow() {
		List<TextView> days = allWeekdays();
		int i = 1;
		DateFormatSymbols symbols = new DateFormatSymbols(Localization.instance().getLocale());
		String[] weekdays = symbols.getShortWeekdays();
		for (TextView tv : days) {
			tv.setText(weekdays[i++]);
		}
	}

	/**
	 * Calendar.add clamps the day to the target month's length, so 31 January steps to the last
	 * day of February. The listener is told before the grid is redrawn.
	 */
	public void nextMonth() {
		selectedDateCalendar.setTime(selectedDate);
		selectedDateCalendar.add(Calendar.MONTH, 1);
		selectedDate = selectedDateCalendar.getTime();
		if (listener != null) {
			listener.onDateSelected(selectedDate);
		}
		refreshCalendar();
	}

	/**
	 * Rolls over month and year boundaries; refreshCalendar redraws the grid every time, so a step
	 * into the next month shows that month.
	 */
	public void nextDay() {
		selectedDateCalendar.setTime(selectedDate);
		selectedDateCalendar.add(Calendar.DAY_OF_MONTH, 1);
		selectedDate = selectedDateCalendar.getTime();
		if (listener != null) {
			listener.onDateSelected(selectedDate);
		}
		refreshCalendar();
	}

	public void previousMonth() {
		selectedDateCalendar.setTime(selectedDate);
		selectedDateCalendar.add(Calendar.MONTH, -1);
		selectedDate = selectedDateCalendar.getTime();
		if (listener != null) {
			listener.onDateSelected(selectedDate);
		}
		refreshCalendar();
	}

	public void previousDay() {
		selectedDateCalendar.setTime(selectedDate);
		selectedDateCalendar.add(Calendar.DAY_OF_MONTH, -1);
		selectedDate = selectedDateCalendar.getTime();
		if (listener != null) {
			listener.onDateSelected(selectedDate);
		}
		refreshCalendar();
	}

	public CalendarViewAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(CalendarViewAdapter calendarViewAdapter) {
		// Compared by reference: setting the same instance again does not redraw, so changed event
		// data in the same adapter is not shown through this method.
		if (calendarViewAdapter != this.adapter) {
			this.adapter = calendarViewAdapter;
			refreshCalendar();
		}
	}

	public CalendarViewListener getListener() {
		return listener;
	}

	public void setListener(CalendarViewListener calendarViewListener) {
		this.listener = calendarViewListener;
	}

	/**
	 * 43 views: the 42 numbered dividers plus the divider above the sixth row.
	 */
	private List allDividers() {
		List dividers = new ArrayList();
		dividers.add(findViewById(R.id.divider01));
		dividers.add(findViewById(R.id.divider02));
		dividers.add(findViewById(R.id.divider03));
		dividers.add(findViewById(R.id.divider04));
		dividers.add(findViewById(R.id.divider05));
		dividers.add(findViewById(R.id.divider06));
		dividers.add(findViewById(R.id.divider07));
		dividers.add(findViewById(R.id.divider08));
		dividers.add(findViewById(R.id.divider09));
		dividers.add(findViewById(R.id.divider10));
		dividers.add(findViewById(R.id.divider11));
		dividers.add(findViewById(R.id.divider12));
		dividers.add(findViewById(R.id.divider13));
		dividers.add(findViewById(R.id.divider14));
		dividers.add(findViewById(R.id.divider15));
		dividers.add(findViewById(R.id.divider16));
		dividers.add(findViewById(R.id.divider17));
		dividers.add(findViewById(R.id.divider18));
		dividers.add(findViewById(R.id.divider19));
		dividers.add(findViewById(R.id.divider20));
		dividers.add(findViewById(R.id.divider21));
		dividers.add(findViewById(R.id.divider22));
		dividers.add(findViewById(R.id.divider23));
		dividers.add(findViewById(R.id.divider24));
		dividers.add(findViewById(R.id.divider25));
		dividers.add(findViewById(R.id.divider26));
		dividers.add(findViewById(R.id.divider27));
		dividers.add(findViewById(R.id.divider28));
		dividers.add(findViewById(R.id.divider29));
		dividers.add(findViewById(R.id.divider30));
		dividers.add(findViewById(R.id.divider31));
		dividers.add(findViewById(R.id.divider32));
		dividers.add(findViewById(R.id.divider33));
		dividers.add(findViewById(R.id.divider34));
		dividers.add(findViewById(R.id.divider35));
		dividers.add(findViewById(R.id.divider36));
		dividers.add(findViewById(R.id.divider37));
		dividers.add(findViewById(R.id.divider38));
		dividers.add(findViewById(R.id.divider39));
		dividers.add(findViewById(R.id.divider40));
		dividers.add(findViewById(R.id.divider41));
		dividers.add(findViewById(R.id.divider42));
		dividers.add(findViewById(R.id.calendarExtraRowDivider));
		return dividers;
	}

	/**
	 * Order must match setupWeekdaysRow, which assigns the symbols Sunday first.
	 */
	private List allWeekdays() {
		List days = new ArrayList();
		days.add((TextView) findViewById(R.id.weekdaysSun));
		days.add((TextView) findViewById(R.id.weekdaysMon));
		days.add((TextView) findViewById(R.id.weekdaysTue));
		days.add((TextView) findViewById(R.id.weekdaysWed));
		days.add((TextView) findViewById(R.id.weekdaysThu));
		days.add((TextView) findViewById(R.id.weekdaysFri));
		days.add((TextView) findViewById(R.id.weekdaysSat));
		return days;
	}

	/**
	 * Returns the 35 cells of five weeks, or all 42 when all is true and the sixth row is in use;
	 * refreshCalendar walks them in order, one day per cell.
	 */
	private List allDayLayouts(boolean all) {
		List l = new ArrayList();
		l.add((FrameLayout) findViewById(R.id.day01));
		l.add((FrameLayout) findViewById(R.id.day02));
		l.add((FrameLayout) findViewById(R.id.day03));
		l.add((FrameLayout) findViewById(R.id.day04));
		l.add((FrameLayout) findViewById(R.id.day05));
		l.add((FrameLayout) findViewById(R.id.day06));
		l.add((FrameLayout) findViewById(R.id.day07));
		l.add((FrameLayout) findViewById(R.id.day08));
		l.add((FrameLayout) findViewById(R.id.day09));
		l.add((FrameLayout) findViewById(R.id.day10));
		l.add((FrameLayout) findViewById(R.id.day11));
		l.add((FrameLayout) findViewById(R.id.day12));
		l.add((FrameLayout) findViewById(R.id.day13));
		l.add((FrameLayout) findViewById(R.id.day14));
		l.add((FrameLayout) findViewById(R.id.day15));
		l.add((FrameLayout) findViewById(R.id.day16));
		l.add((FrameLayout) findViewById(R.id.day17));
		l.add((FrameLayout) findViewById(R.id.day18));
		l.add((FrameLayout) findViewById(R.id.day19));
		l.add((FrameLayout) findViewById(R.id.day20));
		l.add((FrameLayout) findViewById(R.id.day21));
		l.add((FrameLayout) findViewById(R.id.day22));
		l.add((FrameLayout) findViewById(R.id.day23));
		l.add((FrameLayout) findViewById(R.id.day24));
		l.add((FrameLayout) findViewById(R.id.day25));
		l.add((FrameLayout) findViewById(R.id.day26));
		l.add((FrameLayout) findViewById(R.id.day27));
		l.add((FrameLayout) findViewById(R.id.day28));
		l.add((FrameLayout) findViewById(R.id.day29));
		l.add((FrameLayout) findViewById(R.id.day30));
		l.add((FrameLayout) findViewById(R.id.day31));
		l.add((FrameLayout) findViewById(R.id.day32));
		l.add((FrameLayout) findViewById(R.id.day33));
		l.add((FrameLayout) findViewById(R.id.day34));
		l.add((FrameLayout) findViewById(R.id.day35));

		if (all) {
			l.add((FrameLayout) findViewById(R.id.day36));
			l.add((FrameLayout) findViewById(R.id.day37));
			l.add((FrameLayout) findViewById(R.id.day38));
			l.add((FrameLayout) findViewById(R.id.day39));
			l.add((FrameLayout) findViewById(R.id.day40));
			l.add((FrameLayout) findViewById(R.id.day41));
			l.add((FrameLayout) findViewById(R.id.day42));
		}
		return l;
	}

	/**
	 * Getter for selected date.
	 *
	 * @return the selected date
	 */
	public Date getSelectedDate() {
		return selectedDate;
	}

	/**
	 * Setter for selected date
	 */
	public void setSelectedDate(Date selectedDate) {
		// Redraws but does not notify the listener.
		this.selectedDate = selectedDate;
		refreshCalendar();
	}

	/**
	 * Rebuilds the title and every visible cell. tempCal moves to the 1st of the selected month,
	 * keeping selectedDate's time of day, then back to the grid's first day.
	 */
	final void refreshCalendar() {
		Calendar tempCal = Calendar.getInstance();

		selectedDateCalendar.setTime(selectedDate);
		int thisYear = selectedDateCalendar.get(Calendar.YEAR);
		int thisMonth = selectedDateCalendar.get(Calendar.MONTH);

		tempCal.clear();
		tempCal.setTime(selectedDate);
		tempCal.set(thisYear, thisMonth, 1);

		SimpleDateFormat formatDate;
		if (minimized) {
			formatDate = new SimpleDateFormat("dd MMMM yyyy", Localization.instance().getLocale());
		} else {
			formatDate = new SimpleDateFormat("MMMM yyyy", Localization.instance().getLocale());
		}

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(formatDate.format(selectedDate));

		// Turns DAY_OF_WEEK (Sunday 1 to Saturday 7) into a Monday-based index from 1 to 7, where
		// Sunday's 0 becomes 7.
		int firstDayIndex = (tempCal.get(Calendar.DAY_OF_WEEK) - 1);
		if (firstDayIndex == 0) {
			firstDayIndex = 7;
		}
		// Steps back to the Monday on or before the 1st. A month starting on Wednesday gives index
		// 3 and offset -2; one starting on Monday gives offset 0.
		int firstDayOfCalendar = -(firstDayIndex - 1);
		tempCal.add(Calendar.DATE, firstDayOfCalendar);

		// The leading days plus the month's days need more than 35 cells exactly when index plus
		// length exceeds 36. A 31-day month starting on Saturday gives 6 + 31 = 37 and shows the
		// sixth row; starting on Friday gives 36, which fits in five weeks.
		boolean moreThan36Days = (firstDayIndex + selectedDateCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)) > 36;
		View extraRow = findViewById(R.id.calendarExtraRow);
		extraRow.setVisibility(moreThan36Days ? View.VISIBLE : View.GONE);
		View extraRowDivider = findViewById(R.id.calendarExtraRowDivider);
		extraRowDivider.setVisibility(moreThan36Days ? View.VISIBLE : View.GONE);

		List<FrameLayout> dayLayouts = allDayLayouts(moreThan36Days);
		for (FrameLayout l : dayLayouts) {
			// The cell's tag carries its date and text view, so the click handler can read them
			// back, including for the previously selected cell.
			DateViewHolder dateViewHolder = new DateViewHolder();
			dateViewHolder.dateText = (TextView) l.findViewById(R.id.text);
			int day = tempCal.get(Calendar.DAY_OF_MONTH);
			dateViewHolder.date = tempCal.getTime();
			l.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DateViewHolder dateViewHolder = (DateViewHolder) v.getTag();

					// A day from a neighbouring month needs the whole grid rebuilt around its
					// month; within the month only the old and new cells are repainted.
					if (!sameMonth(selectedDate, dateViewHolder.date)){
						selectedDate = dateViewHolder.date;
						refreshCalendar();
					} else {
						// selectedDate must change before the old cell is repainted; otherwise
						// backgroundColorForDate would still give that cell the selection colour.
						selectedDate = dateViewHolder.date;

						DateViewHolder dateViewHolderPrev = (DateViewHolder) previousDateFrameLayout.getTag();
						previousDateFrameLayout.setBackgroundColor(backgroundColorForDate(dateViewHolderPrev.date));
						dateViewHolderPrev.dateText.setTextColor(textColorForDate(dateViewHolderPrev.date));
						v.setBackgroundColor(backgroundColorForDate(selectedDate));
						dateViewHolder.dateText.setTextColor(textColorForDate(selectedDate));
						previousDateFrameLayout = (FrameLayout) v;
					}

					// Fired for both kinds of click, after the view is updated.
					if (listener != null) {
						listener.onDateSelected(selectedDate);
					}
				}
			});
			// The marker goes on the text view, while the cell's own background carries the
			// selection or today colour.
			if (adapter != null && adapter.hasEventsOnDate(dateViewHolder.date)) {
				UI.setBackground(dateViewHolder.dateText, eventMarker);
			} else {
				UI.setBackground(dateViewHolder.dateText, null);
			}

			// Remembers the selected cell for the click handler; the selected date always lies in
			// the shown month, so exactly one cell matches.
			if (sameDay(dateViewHolder.date, selectedDate)) {
				previousDateFrameLayout = l;
			}

			l.setBackgroundColor(backgroundColorForDate(dateViewHolder.date));
			dateViewHolder.dateText.setTextColor(textColorForDate(dateViewHolder.date));

			dateViewHolder.dateText.setText(Integer.toString(day));
			l.setTag(dateViewHolder);
			// One day per cell; Calendar rolls into the next month for the trailing cells.
			tempCal.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	/**
	 * The selected day and today get white text over their marker background; otherwise in-month
	 * days use color and the rest use secondaryColor.
	 */
	final int textColorForDate(Date date) {
		if (sameDay(date, selectedDate) || sameDay(date, new Date())) {
			return Color.WHITE;
		} else if (sameMonth(date, selectedDate)) {
			return color;
		} else {
			return secondaryColor;
		}
	}

	/**
	 * Selection wins when the selected day is also today; 0 is a fully transparent colour for
	 * every other cell.
	 */
	final int backgroundColorForDate(Date date) {
		if (sameDay(date, selectedDate)) {
			return calendarSelectionMarkerColor;
		} else if (sameDay(date, new Date())) {
			return calendarTodayMarkerColor;
		} else {
			return 0;
		}
	}

	final boolean sameMonth(Date d1, Date d2) {
		cal1.setTime(d1);
		cal2.setTime(d2);
		return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
			cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH));
	}

	/**
	 * Compares year and day of year, so 1 January of two different years is not the same day. Both
	 * this and sameMonth overwrite cal1 and cal2.
	 */
	private boolean sameDay(Date d1, Date d2) {
		cal1.setTime(d1);
		cal2.setTime(d2);
		return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
			cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
	}

	/**
	 * Acts only on a real change. Hides or shows the grid and weekday row and redraws, so the
	 * title switches between month-and-year and day-month-year.
	 */
	public void setMinimized(boolean minimized) {
		if (this.minimized != minimized) {
			this.minimized = minimized;
			if (minimized) {
				calendarContainer.setVisibility(View.GONE);
				weekDayContainer.setVisibility(View.GONE);
			} else {
				calendarContainer.setVisibility(View.VISIBLE);
				weekDayContainer.setVisibility(View.VISIBLE);
			}
			refreshCalendar();
		}
	}

	public boolean isMinimized() {
		return minimized;
	}

	/**
	 * Attached as the tag of each day cell by refreshCalendar.
	 */
	public class DateViewHolder {
		public TextView dateText;
		public Date date;
	}
}
