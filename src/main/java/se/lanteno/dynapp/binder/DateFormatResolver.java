/*
 * Reformats a date or time string from the "in" pattern to the "out" pattern. The input is read
 * from the content under the "value" key path, or from the current event when the context is an
 * EventBusProvider. If parsing in the default locale fails, parsing is retried with English
 * formatters. If formatting still fails, strict mode returns null and otherwise the unformatted
 * value is returned.
 */
package se.lanteno.dynapp.binder;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.event.EventBusHelper;
import se.lanteno.dynapp.event.EventBusNotFoundException;
import se.lanteno.dynapp.event.EventBusProvider;
import se.lanteno.dynapp.util.SetUtil;

public class DateFormatResolver implements Resolver {

    private static final String TAG = DateFormatResolver.class.getSimpleName();

    public String type() {
        return "dateformat";
    }

    public Object resolve(Context context, ValueResolver valueResolver, JSONObject obj, Content content, String key) {

        // strict defaults to false, so a failure normally passes the raw text through.
        boolean strict = obj.optBoolean("strict", false);

        String value = null;
        try {
            if(content != null) {
                // getString throws JSONException when "value" is absent; that is logged below, and
                // the method returns null because value is still null.
                value = content.optString(obj.getString("value"));
            }

            // The event bus is consulted only when the content gave nothing and the context
            // implements EventBusProvider.
            if(value == null && context instanceof EventBusProvider) {
                value = EventBusHelper.currentValue(context, obj.getString("value"));
            }

            // An empty or missing input returns null whether or not strict is set.
            if(TextUtils.isEmpty(value)) {
                return null;
            }
            DateFormat in = DateFormatHelper.getDateFormatter(obj.getString("in"));
            DateFormat out = DateFormatHelper.getDateFormatter(obj.getString("out"));
            // Example: with "in" "HH:mm", "out" "h:mm a" and value "14:30", an English locale
            // gives "2:30 PM".
            return out.format(in.parse(value));
        }
        catch (JSONException e) {
            Log.e(TAG, "Could not format with binding: " + obj, e);
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, "Could not create dateformatter ", e);
        } catch (ParseException e) {
            // Both formatters in the retry use English, so the output is English too; this lets
            // English month or day names parse when the device locale differs.
            try {
                // Retry parsing with the English locale
                DateFormat in = DateFormatHelper.getDateFormatter(obj.getString("in"), Locale.ENGLISH);
                DateFormat out = DateFormatHelper.getDateFormatter(obj.getString("out"), Locale.ENGLISH);
                return out.format(in.parse(value));
            } catch (JSONException e2) {
                Log.e(TAG, "Could not format with binding: " + obj, e2);
            }
            catch (IllegalArgumentException e2) {
                Log.e(TAG, "Could not create dateformatter ", e2);
            }
            catch (ParseException e2) {
                Log.e(TAG, "Could not parse value as date", e2);
            }
        } catch (EventBusNotFoundException e) {
            // Logged like the other failures; value is null here, so the method returns null in
            // either mode.
            Log.e(TAG, "Event bus not found when trying to resolve event value for topic: " + obj.optString("value"), e);
        }

        // Formatting failed: strict mode gives nothing, otherwise the raw value
        if(strict) {
            return null;
        }
        return value;
    }

    /**
     * Only the "value" key path is a dependency; a binding without "value" reports no keys.
     */
    public Set keys(ValueResolver valueResolver, JSONObject obj, Content content, String key) {
        try {
            return SetUtil.with(new String[] { obj.getString("value") });
        } catch (JSONException e) {
            return Collections.emptySet();
        }
    }
}
