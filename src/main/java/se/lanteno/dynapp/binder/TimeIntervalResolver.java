/*
 * Resolver of type "timeinterval" that reads start and end date strings from content by keypath.
 * It parses both with the "informat" pattern, reformats them with "outformat", and joins them with
 * " - ". keys reports all four configured strings.
 */
package se.lanteno.dynapp.binder;

import android.content.Context;
import android.util.Log;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.util.SetUtil;

public class TimeIntervalResolver implements Resolver {
    private static final String TAG = TimeIntervalResolver.class.getSimpleName();

    @Override
    public String type() {
        return "timeinterval";
    }

    @Override
    public Object resolve(Context context,
            ValueResolver valueResolver, JSONObject configuration, Content content, String token) {

        // Starts empty, so any failure returns "" instead of null.
        String endValue = "";

        try {
            JSONObject obj = configuration;

            String startKey = obj.getString("startvalue");
            String startDateString = ContentHelper.valueForKeypath(context, content, startKey);

            String endKey = obj.getString("endvalue");
            String endDateString = ContentHelper.valueForKeypath(context, content, endKey);

            DateFormat df = DateFormatHelper.getDateFormatter(obj.getString("informat"));
            // Both dates must parse; a missing configuration field or an unparsable date is caught
            // by the broad catch and only logged at debug level.
            Date startDate = df.parse(startDateString);
            Date endDate = df.parse(endDateString);
            df = DateFormatHelper.getDateFormatter(obj.getString("outformat"));
            endValue = df.format(startDate) + " - " + df.format(endDate);

        } catch (Exception e) {
            Log.d(TAG, "Could not parse date.", e);
        }

        return endValue;
    }

    @Override
    public Set keys(ValueResolver valueResolver, JSONObject configuration, Content content, String token) {
        Set result;
        try {
            JSONObject c = configuration;
            result = SetUtil.with(c.getString("startvalue"),
                    c.getString("endvalue"),
                    c.getString("informat"),
                    c.getString("outformat"));
        } catch (JSONException e) {
            // If any of the four fields is missing, no keys are reported at all.
            result = Collections.emptySet();
        }

        return result;
    }
}
