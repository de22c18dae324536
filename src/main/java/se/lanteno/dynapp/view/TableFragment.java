/*
 * Shows the content list as a table. onCreateView inflates the table layout, optionally adds a
 * header row built from the configured columns, applies view bindings to the content object, and
 * then loadContent attaches a TableAdapter to the list. The adapter both fills the rows and
 * handles item clicks and long clicks. loadContent runs again on group changes, replacing the
 * adapter while keeping the scroll position unless the adapter reports a boundary marker to scroll
 * to.
 */
package se.lanteno.dynapp.view;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.ThemeBuilder;
import se.lanteno.dynapp.ThemeHelper;
import se.lanteno.dynapp.UI;
import se.lanteno.dynapp.util.UIUtil;

/**
 * A table fragment shows its content in rows of configured columns, optionally
 * with a header row when headers are configured.
 * 
 * Example rendering
 * 
 * +-------------------+
 * |       header      |
 * +-------------------+
 * | cell  | cell | cell
 * +-------------------+
 * | cell  | cell | cell
 * |...
 * 
 */
public class TableFragment extends DynappBaseListFragment {
    private static final String TAG = TableFragment.class.getSimpleName();
    private Theme theme;

    private ListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        View tableRoot = inflater.inflate(R.layout.table, (ViewGroup) root.findViewById(R.id.content), true);

        // The theme must be loaded before the header row is built, because createHeaders reads
        // fonts and colours from it.
        theme = ThemeBuilder.getInstance(getActivity());

        list = (ListView) tableRoot.findViewById(android.R.id.list);

        if (getConfiguration() != null) {
            try {
                JSONObject config = getConfiguration();
                JSONObject layout = config.getJSONObject("layout");

                // Headers appear only when showheaders is true; each header cell takes its
                // column's title and width.
                if (layout.optBoolean("showheaders", false)) {
                    FrameLayout rowContainer = (FrameLayout) tableRoot.findViewById(R.id.tableHeaderContainer);
                    rowContainer.addView(createHeaders(layout.getJSONArray("columns")));
                }

                // These bindings target the whole table view, not single rows, and use the
                // fragment's content object.
                if (config.has("bindings")) {
                    ContentBinder binding = new ContentBinder(config.getJSONArray("bindings"));
                    binding.setOriginAffinity(getOriginAffinity());
                    binding.bind(getActivity(), tableRoot, getContentObject());
                }

            } catch (JSONException e) {
                // A parse error skips the remaining header and binding setup, but the list is
                // still loaded.
                Log.e(TAG, "Could not parse configuration", e);
            }
        }
        loadContent();
        return addHeaderAndFooter(root);
    }

    /**
     * Load the content view from the content
     */
    private void loadContent() {
        // Store scroll position
        Parcelable state = list.onSaveInstanceState();
        // A new adapter is built on every call, so a group change rereads the configuration and
        // items.
        TableAdapter adapter = new TableAdapter(getActivity(), getConfiguration(), 
                getContentObject(), getContentList());

        // The adapter is wrapped by UIUtil.addAnimation according to the animation setting before
        // it reaches the list.
        list.setAdapter(UIUtil.addAnimation(adapter, getConfigString("animation"), list));
        updateSearchView(list);

        // Restore last scroll position
        list.onRestoreInstanceState(state);

        // The same adapter instance handles taps and long presses, so its detail and long-press
        // settings come from this configuration.
        list.setOnItemClickListener(adapter);
        list.setOnItemLongClickListener(adapter);

        int markerPosition = adapter.getBoundaryMarkerPosition();
        // A marker position other than -1 overrides the restored scroll position, since the scroll
        // happens after the restore.
        if (markerPosition != -1) {
            UI.scrollToPosition(list, markerPosition);
        }
        
        ThemeHelper.setDividerColor(getActivity(), getTheme(), list);
    }

    private View createHeaders(JSONArray columns) {
        LinearLayout rowLayout = new LinearLayout(getActivity());
        // The header row is 32 dp high, the same height TableAdapter gives data rows, with the
        // tableHeader background.
        theme.setBackgroundColor(getActivity(), rowLayout, "tableHeader", UI.dpToPx(getActivity(), 32));
        rowLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, UI.dpToPx(getActivity(), 32)));

        try {
            for (int i = 0; i < columns.length(); i++) {
                JSONObject column = columns.getJSONObject(i);
                View view = createHeaderCell(column.getString("title"), column.getString("width"), "tableHeaderText");
                rowLayout.addView(view);
            }
        } catch (Exception e) {
            Log.d(TAG, "Failed to parse column configuration", e);
        }
        return rowLayout;
    }

    private View createHeaderCell(String name, String width, String fontKey) {

        TextView view = new TextView(getActivity());
        view.setText(name);
        view.setMaxLines(1);
        view.setGravity(Gravity.CENTER_VERTICAL);

        theme.setFont(view, fontKey);

        if (theme.hasColor("tableHeaderText")) {
            view.setTextColor(theme.getColor("tableHeaderText"));
        }

        // Widths follow the same rules as TableAdapter cells: 25% gives weight 25 and zero width,
        // a px integer goes through UI.dpToPx, and anything else makes a 0x0 cell and logs an
        // error. A bad number throws up to createHeaders, which stops adding cells.
        LinearLayout.LayoutParams params = null;
        if (width.endsWith("%")) {
            float weight = Float.parseFloat(width.substring(0, width.length() - "%".length()));
            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, weight);

        } else if (width.endsWith("px")) {
            int px = Integer.parseInt(width.substring(0, width.length() - "px".length()));
            params = new LinearLayout.LayoutParams(UI.dpToPx(getActivity(), px), LinearLayout.LayoutParams.MATCH_PARENT, 0);

        } else {
            params = new LinearLayout.LayoutParams(0, 0);
            Log.e(TAG, "Can not create cell " + name + " " + width);
        }

        view.setLayoutParams(params);
        return view;
    }

    @Override
    public void onGroupChanged(String group) {
        // The base handler runs before loadContent rebuilds the adapter.
        super.onGroupChanged(group);
        loadContent();
    }
    
    @Override
    protected AbsListView getAbsListView() {
        // Returns null before onCreateView has run.
        return list;
    }
}
