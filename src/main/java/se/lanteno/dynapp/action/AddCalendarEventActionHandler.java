/*
 * Handles "add-calendar-event". It reads the action's JSON configuration, resolves each field
 * against the selected or the action's own content, builds a CalendarEvent and starts its intent.
 * It returns true only when an activity was actually started.
 */
package se.lanteno.dynapp.action;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Set;

import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.CalendarEvent;
import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.binder.DateFormatHelper;
import se.lanteno.dynapp.binder.ValueResolver;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.util.SetUtil;

public class AddCalendarEventActionHandler extends BaseActionHandler {

	private static final String ADD_CALENDAR_EVENT = "add-calendar-event";
	private static final String TAG = AddCalendarEventActionHandler.class.getSimpleName();

	private static final Set<String> supportedActions = SetUtil.with(
			ADD_CALENDAR_EVENT);

	@Override
	public Set<String> supportedActions() {
		return supportedActions;
	}

	@Override
	protected boolean checkedHandle(Context context, Action action) {
		DataProvider dataProvider = new DataProvider(context);
		// The configuration is read through a DataProvider; a null result ends the call with
		// false.
		JSONObject config = action.getConfiguration(dataProvider);
		boolean calendarEvCreated = false;

		if (config != null) {
			Content source = null;

			// The selection takes precedence over the action's content as the source for value
			// resolution.
			if (action.getSelectionAsContent() != null) {
				source = action.getSelectionAsContent();
			} else {
				source = action.getContentAsContent(context);
			}

			// The date format itself is resolved against the content before the formatter is
			// built, so it can come from the data.
			DateFormat df = DateFormatHelper.getDateFormatter(ValueResolver.getValue(context, config.optString("dateformat"), source));
			try {
				CalendarEvent calEv = CalendarEvent.parse(context,df, config, source);
				calEv.setDescription(ValueResolver.getValue(context, config.optString("description"), source));
				calEv.setLocation(ValueResolver.getValue(context, config.optString("location"), source));
				// Boolean.parseBoolean gives false for any resolved value other than "true" in any
				// letter case.
				calEv.setAllDay(Boolean.parseBoolean(ValueResolver.getValue(context, config.optString("allday"), source)));

				Intent intent = calEv.createIntent();
				// Checking resolveActivity means a device with no matching app returns false
				// instead of failing in startActivity.
				if(intent != null && intent.resolveActivity(context.getPackageManager()) != null) {
					context.startActivity(intent);
					calendarEvCreated = true;
				}
			} catch (ParseException ex) {
				// A date that cannot be parsed is logged, and the call returns false.
				Log.e(TAG, "Failed to parse CalendarEvent from configuration: " + config, ex);
			}
		} else {
			Log.d(TAG, "Can't add a calendar entry without configuration.");
			return false;
		}
		return calendarEvCreated;
	}
}
