/*
 * Builds a JSONObject from the binding's "value" object, whose entries map output keys to source
 * expressions. Each source is resolved with ValueResolver.getRawValue against the content, so
 * values keep their resolved type. keys gathers the key paths of every source through
 * valueResolver.keys. Failures are logged, and the result is empty rather than null.
 */
package se.lanteno.dynapp.binder;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.content.Content;

public class DictionaryResolver implements Resolver {

    private static final String TAG = DictionaryResolver.class.getSimpleName();

    @Override
    public String type() {
        return "dictionary";
    }

    @Override
    public Object resolve(Context context, ValueResolver valueResolver, JSONObject obj, Content content, String format) {
        JSONObject dict = new JSONObject();

        try {
            // A missing or non-object "value" is logged, and an empty dictionary is returned.
            JSONObject value = obj.getJSONObject("value");
            Iterator<String> keys = value.keys();
            while(keys.hasNext()) {
                String key = keys.next();
                try {
                    // An entry whose source cannot be read is logged and skipped, and the
                    // remaining entries are still processed.
                    String source = value.getString(key);
                    Object val = ValueResolver.getRawValue(context, source, content);
                    // Empty strings are dropped. Any other value, including null, is passed to
                    // put; org.json's put removes the key for a null value, so unresolved entries
                    // are absent.
                    if(!(val instanceof String) || (!TextUtils.isEmpty((String) val) || val == null)) {
                        dict.put(key, val);
                    }
                }
                catch(JSONException e) {
                    Log.e(TAG, "Could not get source for key: " + key, e);
                }
            }

        }
        catch (JSONException e) {
            Log.e(TAG, "Invalid binding: " + obj, e);
        }
        return dict;
    }

    @Override
    public Set keys(ValueResolver valueResolver, JSONObject obj, Content content, String format) {
        // Each source's dependencies come from valueResolver.keys with the same format. Unreadable
        // entries are skipped, and an invalid binding yields an empty set.
        HashSet<String> keys = new HashSet<String>();
        try {
            JSONObject value = obj.getJSONObject("value");
            Iterator<String> iterator = value.keys();
            while(iterator.hasNext()) {
                String key = iterator.next();
                try {
                    keys.addAll(valueResolver.keys(value.getString(key), content, format));
                }
                catch(JSONException e) {
                    Log.e(TAG, "Could not get source for key: " + key, e);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Could not resolve keys", e);
        }

        return keys;
    }
}
