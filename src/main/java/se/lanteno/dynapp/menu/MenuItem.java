/*
 * Wraps one entry of a menu JSON array. parse turns the array into MenuItem objects and resolves
 * each title once through ValueResolver. When built or handled, an item turns its stored JSON back
 * into an Action through Action.Builder. The JSON is kept as it is, so all action fields pass
 * through untouched.
 */
package se.lanteno.dynapp.menu;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.binder.ValueResolver;

/**
 * One configured menu entry: a "title", an "icon" data item and an action description ("action",
 * "parameter", "content", ...).
 */
public class MenuItem {

    private static final String TAG = MenuItem.class.getSimpleName();

    private final JSONObject json;
    private final String title;

    private MenuItem(Context context, JSONObject json) {
        this.json = json;
        // optString gives an empty string when "title" is absent, so the resolver receives ""
        // rather than null.
        this.title = ValueResolver.getValue(context, json.optString("title"), null);
    }

    /**
     * Entries that are no objects or name no action are left out.
     */
    public static List parse(Context context, JSONArray items) {
        List result = new ArrayList();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            // An entry such as {"title":"Home"} with no action is skipped, so the result can be
            // shorter than the array.
            if (item != null && !TextUtils.isEmpty(item.optString("action"))) {
                result.add(new MenuItem(context, item));
            } else {
                Log.w(TAG, "Ignoring menu item: " + items.opt(i));
            }
        }
        return result;
    }

    public String getAction() {
        // The explicit fallback makes a missing action null rather than an empty string.
        return json.optString("action", null);
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return json.optString("icon", null);
    }

    public Action build(Context context, ViewAffinity affinity, ViewAffinity originAffinity) {
        // Unlike handle, sets the given affinity on the builder after the JSON has been read.
        return new Action.Builder().fromJson(context, json, null).setAffinity(affinity).setOriginAffinity(originAffinity).build(context);
    }

    /**
     * Runs the item's action with its own affinity.
     */
    public boolean handle(Context context, ViewAffinity originAffinity) {
        return new Action.Builder().fromJson(context, json, null).setOriginAffinity(originAffinity).build(context).handle(context);
    }

    public String toString() {
        return title + ": " + json;
    }
}
