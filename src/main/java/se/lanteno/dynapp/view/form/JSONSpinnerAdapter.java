/*
 * Feeds a Spinner from a JSONArray of objects and remembers which one is selected.
 * UIBuilderFactory builds each row view from cell names in the configuration's layout object. A
 * ContentBinder made from the itembindings array then fills the row, with the item wrapped in
 * JSONContent. The selection starts at the first item, changes only through onItemSelected and is
 * exposed by getSelected.
 */
package se.lanteno.dynapp.view.form;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.UIBuilderFactory;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.content.JSONContent;

/**
 * This is an adapter that works with a JSONArray. Each item is
 * bound to its cell view through the configured item bindings.
 */
public class JSONSpinnerAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener {

    private static final String TAG = JSONSpinnerAdapter.class.getSimpleName();

    private final Context context;

    private final JSONArray items;

    private ContentBinder itemBinder;
    private JSONObject selected;
    /**
     * Defaults to an empty object, so the optString lookups of cell and dropdowncell give an empty
     * name instead of failing.
     */
    private JSONObject layout;

    public JSONSpinnerAdapter(Context context, JSONArray items, JSONObject configuration, ViewAffinity viewAffinity) {
        layout = configuration.optJSONObject("layout");
        if (layout == null) {
            layout = new JSONObject();
        }
        this.context = context;
        this.items = items;
        try {
            // A missing or non-array itembindings entry is logged and replaced by a binder with an
            // empty array, so getView and getDropDownView still have a binder to call.
            itemBinder = new ContentBinder(configuration.getJSONArray("itembindings"));
            itemBinder.setOriginAffinity(viewAffinity);
        } catch (JSONException e) {
            Log.e(TAG, "Could not create item binder", e);
            itemBinder = new ContentBinder(new JSONArray());
        }
        try {
            // Starts at the first item when it is an object, otherwise at an empty object, so
            // getSelected is non-null before any selection.
            selected = items != null && items.length() > 0 ? items.getJSONObject(0) : new JSONObject();
        } catch (JSONException e) {
            selected = new JSONObject();
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.length() : 0;
    }

    @Override
    public JSONObject getItem(int position) {
        // optJSONObject returns null for an out-of-range position or an entry that is not an
        // object.
        return items != null ? items.optJSONObject(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        if (convertView == null) {
            v = UIBuilderFactory.getInstance(context).createView(context, parent, layout.optString("cell"), R.layout.picker_cell, null, null, null);
        } else {
            v = convertView;
        }

        // Binding runs on every call, reused views included, so a recycled row always shows the
        // item at its new position.
        itemBinder.bind(context, v, new JSONContent(getItem(position)));

        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View v = null;
        if (convertView == null) {
            // Dropdown rows use the dropdowncell name and the celldefault resource instead of the
            // closed spinner's cell settings.
            v = UIBuilderFactory.getInstance(context).createView(context, parent, layout.optString("dropdowncell"), R.layout.celldefault, null, null, null);
        } else {
            v = convertView;
        }

        itemBinder.bind(context, v, new JSONContent(getItem(position)));

        return v;
    }

    public JSONObject getSelected() {
        return selected;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Changes only when this adapter is also set as the Spinner's item-selected listener;
        // onNothingSelected keeps the previous choice.
        selected = getItem(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
