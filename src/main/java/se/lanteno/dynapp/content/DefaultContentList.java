/*
 * Adapts a java.util.List of Content items to ContentList, with index access, size and conversion
 * to a JSONArray built from each item's toJson.
 */
package se.lanteno.dynapp.content;

import android.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class DefaultContentList implements ContentList {
    final List list;
    final Content[] array;

    public DefaultContentList(final List list) {
        this.list = list;
        this.array = null;
    }

    @Override
    public JSONArray toJsonArray() {
        final JSONArray result = new JSONArray();
        try {
            if (list != null) {
                // The raw list is cast to List of Content, so an element of another type fails
                // with ClassCastException during iteration. A JSONException is logged and ends the
                // loop, returning only the items converted before it.
                for (final Content item : (List<Content>) list) result.put(item.toJson());
            } else {
                for (final Content item : array) result.put(item.toJson());
            }
        } catch (JSONException e) {
            Log.e(DefaultContentList.class.getName(), "Failed to build array.", e);
        }
        return result;
    }

    @Override
    public Content get(final int index) {
        Content result = null;
        try {
            // An out-of-range index returns null instead of throwing.
            result = array != null ? array[index] : (Content) list.get(index);
        } catch (IndexOutOfBoundsException e) {
            // ignore and return null...
        }
        return result;
    }

    @Override
    public int size() {
        return array != null ? array.length : list.size();
    }
}
