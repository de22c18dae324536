/*
 * Builds the single shared Theme: defaults from app resource arrays first, then entries from a
 * JSON theme file read through a DataProvider named "themeUpdater", so JSON entries with the same
 * key replace defaults. getInstance caches the result until invalidateTheme clears it, which
 * Theme.onGroupChanged calls. Each stage logs and swallows its own failures, so a partly loaded
 * theme is still returned.
 */
package se.lanteno.dynapp;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.dataprovider.DefaultDataProviderFactory;
import se.lanteno.dynapp.helper.ThemeUpdateHelper;

public class ThemeBuilder {
	private static final String TAG = ThemeBuilder.class.getSimpleName();
    private static Theme instance = null;
    private static String themeItem = null;

    /**
     * Synchronized so that concurrent first calls build only one theme. If building throws before
     * any instance exists, an empty Theme is returned without being stored, so the next call tries
     * again.
     */
    public static synchronized Theme getInstance(final Context context) {
        try {
            if (instance == null) {
                instance = build(context);
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not load theme", e);
            if (instance == null) {
                return new Theme(context);
            }
        }

        return instance;
    }

    /**
     * Invalidate current theme
     */
    public static void invalidateTheme(Context context) {
        // Only the reference is cleared; holders of the old Theme keep using it until they call
        // getInstance again.
        instance = null;
        ThemeUpdateHelper.notifyThemeUpdated(context);
    }

    public static Theme build(Context context) {
        Theme theme = new Theme(context, new DefaultDataProviderFactory());
        // Registers the new theme with DataProvider under "themeUpdater", the same name the reader
        // below uses and that Theme.onGroupChanged later removes.
        DataProvider.register(context.getApplicationContext(), theme,
                "themeUpdater");
        DataProvider d = new DataProvider(context,
                "themeUpdater");
        // Defaults go in first so that the JSON loaded next can overwrite them key by key.
        loadDefaultTheme(context, theme);
        return buildTheme(context, d, theme);
    }

    private static Theme buildTheme(Context context, DataProvider d, Theme theme) {
        try {
            // root.json may name a different theme file in its "theme" field; without root.json or
            // that field, theme.json is read.
            String root = "theme.json";
            if (d.available("root.json")) {
            	JSONObject jsonObject = new JSONObject(d.getString("root.json"));
                root = jsonObject.optString("theme", root);
            }
            JSONObject o = new JSONObject(d.getString(root));
            loadTheme(context, o, theme);
            try {
                // Load android specific named theme file if exist
                JSONObject androidTheme = o.getJSONObject("android");
                loadTheme(context, androidTheme, theme);
            } catch (JSONException e) {
                // Do nothing, json object for android does not exist or not correct format
            }
        } catch (Exception e) {
            // Any failure here, such as malformed JSON, leaves the defaults and whatever was
            // already loaded in place.
            Log.e(TAG, "Unable to create theme.", e);
        }

        return theme;
    }

    private static void loadDefaultTheme(Context context, Theme theme) {

        try {
            String[] colors = context.getResources().getStringArray(
                    R.array.defaultColors);
            for (String color : colors) {
                // Each resource entry is "key|value". The limit of 2 splits at the first pipe
                // only, so values may contain pipes, and entries without a pipe are skipped.
                String[] defaultColor = color.split("\\|", 2);
                if (defaultColor.length > 1) {
                    theme.getColors().put(defaultColor[0], defaultColor[1]);
                }
            }
            String[] images = context.getResources().getStringArray(
                    R.array.defaultImages);
            for (String image : images) {
                String[] defaultImage = image.split("\\|", 2);
                if (defaultImage.length > 1) {
                    theme.getImages().put(defaultImage[0], defaultImage[1]);
                }
            }

            try {
                // If listing font assets or parsing any font JSON fails, the remaining default
                // fonts are skipped while colors and images stay loaded.
                TypefaceLoader loader = new TypefaceLoader(context);
                String[] fonts = context.getResources().getStringArray(
                        R.array.defaultFonts);
                for (String font : fonts) {
                    String[] defaultFont = font.split("\\|", 2);
                    if (defaultFont.length > 1) {

                        // Font defaults carry a JSON object after the pipe, which is parsed with
                        // the same Font.parseFont used for theme files.
                        JSONObject fontJson = new JSONObject(defaultFont[1]);

                        theme.getFonts().put(
                                defaultFont[0],
                                Font.parseFont(context, loader, fontJson));

                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "Unable to load default fonts", e);
            } catch (JSONException e) {
                Log.e(TAG, "Unable to load default fonts", e);
            }

        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Default theme not defined", e);
        }
    }

    private static void loadTheme(Context context, JSONObject o, Theme theme) {
        try {
            JSONObject images = o.optJSONObject("images");
            Iterator it;
            String key;
            if (images != null) {
                it = images.keys();
                while (it.hasNext()) {
                    key = (String) it.next();
                    // Non-string values are skipped, so nested objects or numbers never enter the
                    // maps.
                    if (images.get(key) instanceof String) {
                        theme.getImages().put(key, images.getString(key));
                    }
                }
            }
            JSONObject colors = o.optJSONObject("colors");
            if (colors != null) {
                it = colors.keys();
                while (it.hasNext()) {
                    key = (String) it.next();
                    if (colors.get(key) instanceof String) {
                        theme.getColors().put(key, colors.getString(key));
                    }
                }
            }

            // One loader, built by listing the font assets, serves every font in this object.
            TypefaceLoader loader = new TypefaceLoader(context);
            JSONObject fonts = o.optJSONObject("fonts");
            if (fonts != null) {
                it = fonts.keys();
                while (it.hasNext()) {
                    key = (String) it.next();

                    // Each font entry must be an object. Otherwise getJSONObject throws and the
                    // outer catch stops the remaining fonts, keeping the images and colors already
                    // added.
                    JSONObject font = fonts.getJSONObject(key);
                    theme.getFonts()
                            .put(key, Font.parseFont(context, loader, font));

                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Unable to create theme.", e);
        }
    }
}
