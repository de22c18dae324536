/*
 * Static helpers for reading values from JSON documents by dotted path, listing a database's
 * document tables, and packing documents into a JSON array.
 */
package se.lanteno.dynapp.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StoreUtil {

    static String getString(JSONObject doc, String property) {
        if (property == null || doc == null) {
            return null;
        }

        String key;
        String val;
        // Splits at the last dot: "a.b.c" reads key "c" from the object at path "a.b".
        int lastDot = property.lastIndexOf(".");

        if (lastDot == -1) {
            key = property;
            // For a plain key, optString gives "" when the key is missing, while a missing parent
            // object on a dotted path gives null.
            return doc.optString(key);
        } else {
            key = property.substring(0, lastDot);
            JSONObject j = getJSONObject(doc, key);

            if (j != null) {
                val = j.optString(property.substring(lastDot + 1));

            } else {
                val = null;
            }
        }

        return val;
    }

    static JSONObject getJSONObject(JSONObject doc, String s) {
        if (doc == null || s == null) {
            return null;
        }

        String[] keys = s.split("\\.");
        // A string of dots alone, such as ".", splits into no keys and returns null.
        if (keys.length == 0) {
            return null;
        }

        int i = 0;

        // Every key but the last must name an object; a missing or non-object step returns null.
        while (i < keys.length - 1) {
            try {
                doc = doc.getJSONObject(keys[i]);
            } catch (JSONException e) {
                return null;
            }

            i++;
        }

        // The last key goes through optJSONObject, which returns null instead of throwing.
        return doc.optJSONObject(keys[keys.length - 1]);
    }

    static List allDocumentTables(SQLiteDatabase db) {
        List list = new ArrayList();
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);

        try {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    list.add(c.getString(c.getColumnIndex("name")));
                    c.moveToNext();
                }
            }
        } finally {
            c.close();
        }

        // Drops the bookkeeping tables so only document tables remain.
        list.remove("last");
        list.remove("sqlite_master");
        list.remove("android_metadata");

        return list;
    }

    static JSONArray toJSONArray(List documents) {
        JSONArray arr = new JSONArray();

        for (Object o : documents) {
            // Each element must be a JSONObject; anything else throws ClassCastException.
            JSONObject doc = (JSONObject) o;
            arr.put(doc);
        }

        return arr;
    }
}
