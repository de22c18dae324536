/*
 * Builds an Intent that inserts an event through the calendar provider from a JSON descriptor.
 * parse resolves "startdate", "enddate" and "title" through ValueResolver against the content and
 * parses both dates with the given DateFormat. Description, location and the all-day flag are set
 * afterwards with setters, before createIntent is called.
 */
package se.lanteno.dynapp;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONObject;

import se.lanteno.dynapp.binder.ValueResolver;
import se.lanteno.dynapp.content.Content;

public class CalendarEvent {

	private static final String TAG = CalendarEvent.class.getSimpleName();
	private final Date start;
	private final Date end;
	private final String title;
	private String description;
	private String location;
	private boolean allDay;

	private CalendarEvent(Date start, Date end, String title) {
		this.start = start;
		this.end = end;
		this.title = title;
	}

	/**
	 * A null DateFormat gives IllegalArgumentException and an unparsable date gives
	 * ParseException; a missing key passes an empty string to ValueResolver.
	 */
	public static CalendarEvent parse(Context context, DateFormat df, JSONObject descriptor, Content content) throws ParseException {
		if (df == null) {
			throw new IllegalArgumentException("Can not create new CalendarEvent without DateFormat.");
		}
		Date start = df.parse(ValueResolver.getValue(context, descriptor.optString("startdate"), content));
		Date end = df.parse(ValueResolver.getValue(context, descriptor.optString("enddate"), content));
		String title = ValueResolver.getValue(context, descriptor.optString("title"), content);
		return new CalendarEvent(start, end, title);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setAllDay(boolean allDay) {
		this.allDay = allDay;
	}

	public Intent createIntent() {
		// An empty title is only logged; the intent is still built with it.
		if (TextUtils.isEmpty(title)) {
			Log.d(TAG, "Will not create intent to add calendar event without a title.");
		}
		// Begin and end times are passed as epoch milliseconds from Date.getTime.
		Intent i = new Intent(Intent.ACTION_INSERT)
				.setData(Events.CONTENT_URI)
				.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start.getTime())
				.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.getTime())
				.putExtra(Events.TITLE, title);
		addExtraIfPresent(i, Events.DESCRIPTION, description);
		addExtraIfPresent(i, Events.EVENT_LOCATION, location);
		addAllDayExtra(i);
		return i;
	}

	/**
	 * Null or empty values are left out of the intent rather than put as blanks.
	 */
	private void addExtraIfPresent(Intent i, String name, String extra) {
		if (!TextUtils.isEmpty(extra)) {
			i.putExtra(name, extra);
		}
	}

	/**
	 * The all-day extra is only put when true; otherwise it is left out.
	 */
	private void addAllDayExtra(Intent i) {
		if (allDay) {
			i.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
		}
	}
}
