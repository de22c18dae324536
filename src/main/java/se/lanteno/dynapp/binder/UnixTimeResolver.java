/*
 * Turns a content value holding epoch milliseconds into a formatted date string for sources of
 * type "unixtime", formatting with the pattern in the source's "dateformat" field. When the value
 * is null or not a number, or the pattern is missing or invalid, the error is logged and the
 * unformatted value is returned.
 */
package se.lanteno.dynapp.binder;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Collections;
import java.util.Date;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.util.SetUtil;

public class UnixTimeResolver implements Resolver {

    private static final String TAG = UnixTimeResolver.class.getSimpleName();

    @Override
    public String type() {
        return "unixtime";
    }

    @Override
    public Object resolve(Context context, ValueResolver binder, JSONObject source, Content content, String keypath) {
        String value = ContentHelper.valueForKeypath(context, content, source.optString(keypath));

        try {
            value = DateFormatHelper.getDateFormatter(source.getString("dateformat")).format(new Date(Long.parseLong(value)));
        } catch (NumberFormatException e) {
            Log.e(TAG, "Could not parse date", e);
        } catch (JSONException e) {
            Log.e(TAG, "Could not read date format", e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Invalid date format: " + source.optString("dateformat"), e);
        }

        return value;
    }

    @Override
    public Set keys(ValueResolver resolver, JSONObject source, Content content, String keypath) {
        String key = source.optString(keypath);
        // An absent or empty key field yields no keys; otherwise the single key is reported.
        return TextUtils.isEmpty(key) ? Collections.EMPTY_SET : SetUtil.with(key);
    }
}
