/*
 * Wraps an org.json JSONObject as Content, turning JSONException into NoValueException. Nested
 * objects and arrays are wrapped again as JSONContent and JSONContentList on each access.
 */
package se.lanteno.dynapp.content;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONContent implements Content {
    private JSONObject object;

    public JSONContent(JSONObject object) {
        this.object = object;
    }

    public JSONContent(String json) throws JSONException {
        object = new JSONObject(json);
    }

    @Override
    public String getString(String name) throws NoValueException {
        // isNull is true both for a missing key and for an explicit JSON null, so both throw here
        // with a message.
        if (object.isNull(name)) {
            throw new NoValueException("value for " + name + " is null");
        }

        try {
            return object.getString(name);
        } catch (JSONException e) {
            throw new NoValueException(e);
        }
    }

    @Override
    public String optString(String key) {
        return optString(key, null);
    }

    @Override
    public String optString(String key, String defaultValue) {
        // A JSON null falls back to the default in the same way as a missing key.
        return !object.isNull(key) ? object.optString(key, defaultValue) : defaultValue;
    }

    @Override
    public int getInt(String key) throws NoValueException {
        try {
            return object.getInt(key);
        } catch (JSONException e) {
            throw new NoValueException(e);
        }
    }

    @Override
    public Object opt(String key) {
        return object.opt(key);
    }

    @Override
    public Content getObject(String name) throws NoValueException {
        try {
            // A new wrapper is created on each call. A missing key or a value that is not an
            // object throws NoValueException.
            return new JSONContent(object.getJSONObject(name));
        } catch (JSONException e) {
            throw new NoValueException(e);
        }
    }

    @Override
    public ContentList getObjects(String name) throws NoValueException {
        try {
            return new JSONContentList(object.getJSONArray(name));
        } catch (JSONException e) {
            throw new NoValueException(e);
        }
    }

    @Override
    public JSONObject toJson() {
        return object;
    }

    @Override
    public String toString() {
        // Returns an empty string when the wrapper was built with a null object.
        return object != null ? object.toString() : "";
    }
}
