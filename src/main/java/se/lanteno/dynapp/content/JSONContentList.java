/*
 * Wraps an org.json JSONArray as ContentList, parsing from a string or taking an existing array.
 * Elements are wrapped as JSONContent when they are read.
 */
package se.lanteno.dynapp.content;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

public class JSONContentList implements ContentList {
    private static final String TAG = JSONContentList.class.getSimpleName();
    private final JSONArray array;

    public JSONContentList(String json) throws JSONException {
        array = new JSONArray(json);
    }

    public JSONContentList(JSONArray json) {
        array = json;
    }

    @Override
    public JSONArray toJsonArray() {
        return array;
    }

    @Override
    public Content get(int index) {
        try {
            // An element that is not an object, or an index outside the array, is logged and gives
            // null.
            return new JSONContent(array.getJSONObject(index));
        } catch (JSONException e) {
            Log.e(TAG, "Could not get object", e);
            return null;
        }
    }

    @Override
    public int size() {
        // A null array, possible through the JSONArray constructor, counts as empty.
        return array != null ? array.length() : 0;
    }
}
