/*
 * Static helpers that persist form values as strings under caller-chosen keys in the private
 * SharedPreferences file "persistForm". Every change is written with commit, so it is saved
 * synchronously.
 */
package se.lanteno.dynapp.view.form;

import android.content.Context;
import android.content.SharedPreferences;

public class FormCache {

    public static void saveValues(Context context, String key, String values) {
        SharedPreferences cache = context.getSharedPreferences("persistForm", 0);
        cache.edit().putString(key, values).commit();
    }

    public static String loadValues(Context context, String key) {
        SharedPreferences cache = context.getSharedPreferences("persistForm", 0);
        // Returns null when nothing has been saved under the key.
        String values = cache.getString(key, null);

        return values;
    }

    public static void clearFormCache(Context context) {
        SharedPreferences cache = context.getSharedPreferences("persistForm", 0);
        // Removes the cached values of every form, not just one key.
        cache.edit().clear().commit();
    }

    public static void deleteValues(Context context, String key) {
        SharedPreferences cache = context.getSharedPreferences("persistForm", 0);
        cache.edit().remove(key).commit();
    }

}
