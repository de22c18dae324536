/*
 * Resolver of type "localmodifications" that reads a content id from the configuration's "value"
 * field and fetches that id's recorded modifications from the shared ContentModificationStore. It
 * returns them serialized as a JSON string. Its keys are that single id, so bindings can depend on
 * it.
 */
package se.lanteno.dynapp.binder;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Collections;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.store.ContentModificationStore;
import se.lanteno.dynapp.util.SetUtil;

/**
 * Resolver that returns a json object as a string with all content modifications for the content
 * with that id in json.
 */
public class LocalModificationsResolver implements Resolver {
    private static final String TAG = LocalModificationsResolver.class.getSimpleName();

    @Override
    public String type() {
        return "localmodifications";
    }

    @Override
    public Object resolve(Context context, ValueResolver valueResolver, JSONObject conf,
            Content content, String key) {
        ContentModificationStore contentModificationStore = ContentModificationStore.getInstance();
        // The field argument is ignored and the id comes only from "value"; a missing "value"
        // gives an empty id.
        String contentId = conf.optString("value");
        String evaluatedValue = null;
        try {
            JSONObject json = contentModificationStore.getModifications(contentId).toJson();
            evaluatedValue = json.toString();
        } catch (JSONException e) {
            Log.e(TAG, "Could not convert modifications to json", e);
        }
        return evaluatedValue;
    }

    @Override
    public Set keys(ValueResolver valueResolver, JSONObject conf, Content content, String token) {
        String value = conf.optString("value");
        // An empty or missing id reports no keys.
        return !TextUtils.isEmpty(value) ? SetUtil.with(value) : Collections.emptySet();
    }
}
