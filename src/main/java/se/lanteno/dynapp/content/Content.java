/*
 * Defines key-based read access to structured content. The get methods throw NoValueException when
 * a value is absent, and the opt methods return null or a default instead.
 */
package se.lanteno.dynapp.content;

import org.json.JSONException;
import org.json.JSONObject;

public interface Content {
    String getString(String key) throws NoValueException;

    String optString(String key);

    String optString(String key, String defaultValue);

    int getInt(String key) throws NoValueException;

    Object opt(String key);

    Content getObject(String key) throws NoValueException;

    ContentList getObjects(String key) throws NoValueException;

    JSONObject toJson() throws JSONException;
}
