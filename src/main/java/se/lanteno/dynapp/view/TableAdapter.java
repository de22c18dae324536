/*
 * Turns a configured list of content items into table rows for a list view and handles taps on
 * them. The constructor reads the detail and long-press actions, search keys, column layout, item
 * bindings and font, then merges the items with sections and boundary markers into the adapter's
 * item list. getView builds one horizontal row of text or image cells from the columns, binds the
 * item's values into it and alternates the row background. Clicks build an action from the detail
 * settings and the tapped item; long clicks run the configured long-press action.
 */
package se.lanteno.dynapp.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.ThemeBuilder;
import se.lanteno.dynapp.UI;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.ContentList;
import se.lanteno.dynapp.content.NoValueException;

/**
 * The adapter populates the table fragment with contents from the current content. 
 */
public class TableAdapter extends DynappBaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private static final String TAG = TableAdapter.class.getSimpleName();

    private Context context;
    private Resources resources = null;
    private Theme theme;
    private JSONArray columns = null;
    private ContentBinder itemBinder = null;
    private LayoutInflater inflater;

    /**
     * Detail settings are read with optString, so absent ones are empty strings rather than null;
     * longPressAction stays null when not configured.
     */
    private JSONObject longPressAction;
    private String detailAction;
    private String detailParameter;
    private String detailConfirm;
    private String fontKey = null;

    public TableAdapter(Context context, JSONObject config, Content contentObject, ContentList items, ViewAffinity originAffinity) {
        this.context = context;
        setOriginAffinity(originAffinity);
        resources = context.getResources();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        theme = ThemeBuilder.getInstance(context);
        if (config != null) {
            longPressAction = config.optJSONObject("longpressaction");
            detailAction = config.optString("detailaction");
            detailParameter = config.optString("detailparameter");
            detailConfirm = config.optString("detailconfirm");
            // Search keys are set before the layout is parsed, so they apply even when layout
            // parsing fails.
            setSearchKeys(config.optJSONArray("searchkeys"));
            try {
                JSONObject layout = config.getJSONObject("layout");
                // A missing layout or columns entry throws here and skips the rest: no binder,
                // font or items are set.
                columns = layout.getJSONArray("columns");

                // When a content object is given, its list under itemcontentkey (default items)
                // replaces the passed list; if that read fails the passed list is kept.
                if (contentObject != null) {
                    try {
                        items = contentObject.getObjects(config.optString("itemcontentkey", "items"));
                    } catch (NoValueException e) {
                        Log.e(TAG, "Could not read content", e);
                    }
                }
                itemBinder = new ContentBinder(config.optJSONArray("itembindings"));
                itemBinder.setOriginAffinity(getOriginAffinity());
                fontKey = config.optString("font", "tableText");

                JSONObject boundaryMarker = config.optJSONObject("boundarymarker");
                JSONArray boundaryMarkers = config.optJSONArray("boundarymarkers");
                // Build a flat item list from the sections, items and boundary markers
                setItems(createFlatRepresentation(new SectionOrganizer(context, config), items, boundaryMarker, boundaryMarkers));
            } catch (JSONException e) {
                Log.e(TAG, "Could not configure view", e);
            }
        }
    }

    public TableAdapter(Context context, JSONObject config, Content contentObject,
            ContentList items) {
        // Leaves the origin affinity null.
        this(context, config, contentObject, items, null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null view from the base-class overload is returned as is, without binding or row
        // background.
        View callback = getView(position, convertView, parent, inflater, theme, context);
        if (callback != null) {
            convertView = callback;
        } else {
            // A row is built from the columns only when there is nothing to reuse; a recycled row
            // is rebound in place.
            if (convertView == null) {
                convertView = createRow(columns, fontKey);
            }
            Content contentObject = (Content) getItem(position);
            if (contentObject != null) {
                itemBinder.bind(context, convertView, contentObject);
            } else {
                Log.e(TAG, "Failed to parse item: " + getItem(position));
            }

            // Alternate the background color between even and odd rows
            String backgroundName = position % 2 == 0 ? "tableBackground" : "tableBackgroundAlt";
            theme.setBackgroundColor(context, convertView, backgroundName, UI.dpToPx(context, 32));
        }
        return convertView;
    }

    private View createRow(JSONArray columns, String fontKey) {
        LinearLayout rowLayout = new LinearLayout(context);
        // Every row is 32 dp high with one cell per column; a column that fails to parse ends the
        // loop and leaves the row with the cells built so far.
        rowLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UI.dpToPx(context, 32)));

        try {
            for (int i = 0; i < columns.length(); i++) {
                JSONObject column = columns.getJSONObject(i);
                View view = createCell(column.getString("view"), column.getString("type"), column.getString("width"), fontKey);
                rowLayout.addView(view);
            }
        } catch (Exception e) {
            Log.d(TAG, "Failed to parse column configuration", e);
        }
        return rowLayout;
    }

    private View createCell(String name, String type, String width, String fontKey) {
        View view = null;
        // Text cells show one line, centred vertically, in the configured font and with the
        // theme's tableText colour when defined; image cells scale to fit, centred. Any other type
        // yields no view.
        if ("text".equals(type)) {
            TextView textView = new TextView(context);
            textView.setMaxLines(1);
            textView.setGravity(Gravity.CENTER_VERTICAL);

            theme.setFont(textView, fontKey);

            if (theme.hasColor("tableText")) {
                textView.setTextColor(theme.getColor("tableText"));
            }
            view = textView;

        } else if ("image".equals(type)) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view = imageView;
        }

        if (view != null) {
            LinearLayout.LayoutParams params = null;
            // A trailing % becomes a layout weight with zero width, so 30% and 70% share the free
            // row width 3:7 after fixed cells; a trailing px value is parsed as an integer and
            // passed through UI.dpToPx with no weight. Any other suffix gives a 0x0 cell and an
            // error log, and a number that fails to parse throws up to createRow.
            if (width.endsWith("%")) {
                float weight = Float.parseFloat(width.substring(0, width.length() - "%".length()));
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, weight);

            } else if (width.endsWith("px")) {
                int px = Integer.parseInt(width.substring(0, width.length() - "px".length()));
                params = new LinearLayout.LayoutParams(UI.dpToPx(context, px), LinearLayout.LayoutParams.MATCH_PARENT, 0);

            } else {
                params = new LinearLayout.LayoutParams(0, 0);
                Log.e(TAG, "Can not create cell " + name + " " + type + " " + width);
            }

            view.setLayoutParams(params);
            if (name != null) {
                view.setTag(name);
            }
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        Object object = parent.getItemAtPosition(position);
        // Items that are not Content get no action.
        if (object instanceof Content) {
            Content contentObject = (Content) object;

            // The action, parameter and confirm text are resolved against the tapped item, and the
            // title comes from the binder's value for the title view.
            new Action.Builder()
                .setAction(context, detailAction, contentObject)
                .setParameter(context, detailParameter, contentObject)
                .setConfirm(context, detailConfirm, contentObject)
                .setTitle(itemBinder.valueForView(context, "title", contentObject))
                .setSelection(contentObject)
                .buildAndHandle(context);
        }
    }
    
    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        if (longPressAction != null) {
            Object object = parent.getItemAtPosition(position);
            if (object instanceof Content) {
                Content contentObject = (Content) object;
                
                // The result of handling the action is returned as whether the long click was
                // consumed.
                return new Action.Builder()
                        .fromJson(context, longPressAction, contentObject)
                        .buildAndHandle(context);
            }
        }
        // Without a long-press action or a Content item, false leaves the long click unconsumed.
        return false;
    }
}
