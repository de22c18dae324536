/*
 * Holds content in a map that is filled through put and read through the Content interface. Nested
 * Content and ContentList values can be stored as values, and numbers and JSON conversion are not
 * supported.
 */
package se.lanteno.dynapp.content;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DefaultContent implements Content {
    private final Map content = new HashMap();

    public void put(String key, Object value) {
        content.put(key, value);
    }

    @Override
    public String getString(String s) throws NoValueException {
        Object value = content.get(s);
        // A missing key and a key mapped to null both throw. Any other value is returned through
        // its toString.
        if (value == null) throw new NoValueException();
        return value.toString();
    }

    @Override
    public String optString(String key) {
        return optString(key, null);
    }

    @Override
    public String optString(String key, String defaultValue) {
        Object value = content.get(key);
        return value != null ? value.toString() : defaultValue;
    }

    @Override
    public int getInt(String key) {
        // Always throws, so callers cannot read integers from this type, even when the stored
        // value is an Integer.
        throw new UnsupportedOperationException();
    }

    @Override
    public Object opt(String key) {
        return content.get(key);
    }

    @Override
    public Content getObject(String s) throws NoValueException {
        Object value = content.get(s);
        // A value of any other type, such as a String, is reported the same way as a missing key.
        if (!(value instanceof Content)) throw new NoValueException();
        return (Content) value;
    }

    @Override
    public ContentList getObjects(String s) throws NoValueException {
        Object value = content.get(s);
        if (!(value instanceof ContentList)) throw new NoValueException();
        return (ContentList) value;
    }

    @Override
    public JSONObject toJson() {
        throw new UnsupportedOperationException();
    }
}
