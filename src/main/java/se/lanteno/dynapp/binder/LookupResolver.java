/*
 * Resolver of type "lookup" that turns a configured keypath into a value by trying three sources
 * in order: the content, the current event bus value, then the global Environment. The first
 * non-null answer wins, and keys reports the configured keypath.
 */
package se.lanteno.dynapp.binder;

import android.content.Context;
import android.util.Log;

import java.util.Set;

import org.json.JSONObject;

import se.lanteno.dynapp.Environment;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.event.EventBusHelper;
import se.lanteno.dynapp.event.EventBusNotFoundException;
import se.lanteno.dynapp.util.SetUtil;

public class LookupResolver implements Resolver {
    private static final String TAG = LookupResolver.class.getSimpleName();

    @Override
    public String type() {
        return "lookup";
    }

    @Override
    public Object resolve(Context context, ValueResolver valueResolver, JSONObject conf,
            Content content, String key) {
        String lookupKey = conf.optString(key);
        // The configured string is itself resolved first, so the keypath actually used may be
        // computed from content.
        String sourceKey = ValueResolver.getValue(context, lookupKey, content);
        Object result = ContentHelper.objectForKeypath(content, sourceKey);

        if (result == null) {
            try {
                // An event bus value counts only when non-null; a missing bus is logged and lookup
                // falls through to the Environment.
                String eventValue = EventBusHelper.currentValue(context, sourceKey);
                if (eventValue != null) {
                    return eventValue;
                }
            } catch (EventBusNotFoundException enfe) {
                Log.e(TAG, "Event bus not available when trying to resolve "
                        + "event value for sourceKey: " + sourceKey, enfe);
            }
        }

        if (result == null) {
            result = Environment.instance().getValue(sourceKey);
        }

        return result;
    }

    @Override
    public Set keys(ValueResolver valueResolver, JSONObject conf, Content content, String token) {
        // Reports the raw configured string, not the resolved keypath.
        String key = conf.optString(token);
        return SetUtil.with(key);
    }
}
