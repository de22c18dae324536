package se.lanteno.dynapp.content;

import org.json.JSONArray;

/**
 * Ordered, read-only list of Content.
 */
public interface ContentList {

    JSONArray toJsonArray();

    /**
     * Null when the index is out of range or the element is no object.
     */
    Content get(int index);

    int size();
}
