/*
 * Turns the configuration's "menu" entry into options menu items and later maps a selected item
 * back to its action. The constructor fills the items map, which handleItemAction only reads, so a
 * handler must be built for a menu before that menu's selections are passed to it. If the menu
 * cannot be read, the map stays empty and every selection is reported as not handled.
 */
package se.lanteno.dynapp.menu;

import android.content.Context;
import android.support.v4.view.ar;
import android.util.Log;
import android.view.Menu;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.ViewAffinity;

/**
 * Adds the configuration's "menu" items (an inline array or the name of a data item holding one)
 * to an options menu and runs the action of the one selected.
 */
public class MenuItemHandler {

    private static final String TAG = MenuItemHandler.class.getSimpleName();

    private final Context context;
    private final Map<android.view.MenuItem, MenuItem> items = new HashMap<android.view.MenuItem, MenuItem>();

    public MenuItemHandler(Context context, JSONObject configuration, Menu menu, DataProvider dataProvider) {
        this.context = context;
        JSONArray menuArray = configuration.optJSONArray("menu");
        try {
            if (menuArray == null) {
                // When "menu" is not an array, its string value names a data item whose text must
                // be a JSON array; a missing "menu" key throws JSONException here.
                menuArray = new JSONArray(dataProvider.getString(configuration.getString("menu")));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Invalid menu configuration", e);
            // Returning before the loop adds no items to the menu.
            return;
        } catch (IOException e) {
            Log.e(TAG, "Could not load menu from file", e);
            return;
        }
        ContentBinder binder = new ContentBinder(new ArrayList());
        for (MenuItem item : (List<MenuItem>) MenuItem.parse(context, menuArray)) {
            android.view.MenuItem menuItem = menu.add(item.getTitle());
            try {
                // An icon that fails to load is only logged; the item is still added and recorded,
                // just without an icon.
                menuItem.setIcon(binder.getImage(context, item.getIcon()));
            } catch (IOException e) {
                Log.e(TAG, "Could not load icon for item: " + item, e);
            }
            ar.a(menuItem, android.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
            items.put(menuItem, item);
        }
    }

    /**
     * False when the selected item is not one of ours.
     */
    public boolean handleItemAction(android.view.MenuItem item, ViewAffinity originAffinity) {
        MenuItem menuItem = items.get(item);
        // Also false when the item's own handle returns false.
        return menuItem != null && menuItem.handle(context, originAffinity);
    }
}
