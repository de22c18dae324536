/*
 * Resolver of type "switch" that computes a selector value, picks a keypath from the "cases"
 * object by that value, and resolves it as a raw value. keys reports the selector string plus,
 * when the selector is a nested configuration, that configuration's keys.
 */
package se.lanteno.dynapp.binder;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.content.Content;

public class SwitchResolver implements Resolver {
    private static final String TAG = SwitchResolver.class.getSimpleName();

    @Override
    public String type() {
        return "switch";
    }

    @Override
    public Object resolve(Context context,
            ValueResolver valueResolver, JSONObject configuration, Content content, String token) {
        String value = configuration.optString(token);
        try {
            // The selector may be a nested resolver configuration written as JSON; text that is
            // not valid JSON is treated as a keypath into content.
            JSONObject switchConf = new JSONObject(value);
            value = valueResolver.resolve(context, switchConf, content, token);
        } catch (JSONException e) {
            value = ContentHelper.valueForKeypath(context, content, value);
        }
        Object resolved = null;

        try {
            // A null selector uses the "default" case, and so does an unmatched one: value "b"
            // with cases {"a":"x","default":"y"} resolves "y".
            if(value == null) {
                value = "default";
            }
            JSONObject cases = configuration.getJSONObject("cases");
            String caseKey = cases.optString(value, null);
            caseKey = caseKey == null ? cases.optString("default") : caseKey;
            resolved = ValueResolver.getRawValue(context, caseKey, content);
        } catch (JSONException e) {
            // A missing "cases" object is logged and gives null.
            Log.e(TAG, "Could not resolve case ", e);
        }

        return resolved;
    }

    @Override
    public Set keys(ValueResolver valueResolver, JSONObject configuration, Content content, String token) {
        String value = configuration.optString(token);
        HashSet keys = new HashSet();
        keys.add(value);
        try {
            JSONObject switchConf = new JSONObject(value);
            keys.addAll(valueResolver.keys(switchConf, content, token));
        } catch (JSONException e) {
        }
        return keys;
    }
}
