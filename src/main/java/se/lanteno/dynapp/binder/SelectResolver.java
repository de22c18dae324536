/*
 * Resolves the keypath held in "value" through ValueResolver, then trims the result with the
 * static select helper. keys delegates to the same lookup source, so reported dependencies match
 * what resolve reads.
 */
package se.lanteno.dynapp.binder;

import android.content.Context;
import android.text.TextUtils;

import java.util.Set;

import org.json.JSONObject;

import se.lanteno.dynapp.content.Content;

/**
 * Resolves the value looked up by the "value" key and cuts it to the part after startpattern
 * and before endpattern, when those are found within the value.
 *
 */
public class SelectResolver implements Resolver {

    @Override
    public String type() {
        return "select";
    }

    @Override
    public Object resolve(Context context, ValueResolver valueResolver, JSONObject configuration,
            Content content, String token) {
        // The configured string is wrapped into a lookup source so it resolves like any other
        // keypath under the "value" field.
        JSONObject config = ValueResolver.createLookupSource(configuration.optString("value"));
        String value = ValueResolver.getValueForKey(context, config, content, "value");
        return select(value, configuration);
    }

    @Override
    public Set keys(ValueResolver valueResolver, JSONObject configuration, Content content,
            String token) {
        JSONObject config = ValueResolver.createLookupSource(configuration.optString("value"));
        return valueResolver.keys(config, content, "value");
    }

    protected static String select(String resolved, JSONObject configuration) {
        // Null or empty input is returned unchanged.
        if (!TextUtils.isEmpty(resolved)) {
            String startPattern = configuration.optString("startpattern", null);
            // The start cut happens first, so the end pattern is searched only after the start:
            // "a[b]c" with start "[" and end "]" gives "b".
            if (startPattern != null) {
                int index = resolved.indexOf(startPattern);
                // A pattern that is not found leaves the string as it is rather than emptying it.
                if (index > -1) {
                    resolved = resolved.substring(index + startPattern.length());
                }
            }
            String endPattern = configuration.optString("endpattern", null);
            if (endPattern != null) {
                int index = resolved.indexOf(endPattern);
                if (index > -1) {
                    resolved = resolved.substring(0, index);
                }
            }
        }
        return resolved;
    }
}
