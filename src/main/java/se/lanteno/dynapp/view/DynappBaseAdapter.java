/*
 * Supplies list adapters with a flat row model in which String entries render as section headers,
 * Boolean entries as boundary markers and everything else as ordinary rows, for which this getView
 * returns null. createFlatRepresentation builds that model, either through ListSectionSorter or by
 * inserting markers where configured key/value runs end. setItems points both the source list and
 * the displayed list at a given list. getCount, getItem and the view types read the displayed
 * list, which ItemFilter replaces on each search with the JSONContent rows that match any search
 * key. The marker position map and the scroll index are filled by the builder and read by getView
 * and getBoundaryMarkerPosition.
 */
package se.lanteno.dynapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.UI;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.ContentList;
import se.lanteno.dynapp.content.JSONContent;

/**
 * Base adapter providing section headers, boundary markers and search filtering.
 *
 */
public abstract class DynappBaseAdapter extends BaseAdapter implements Filterable {

    private static final String TAG = DynappBaseAdapter.class.getSimpleName();

    /**
     * Flat-list position of the boundary marker to scroll to, or -1 when there is none.
     */
    private int boundaryMarkerIndex = -1;
    /**
     * Maps a marker's flat-list position (boxed int) to the JSON that configured it, so getView
     * can style it; the trailing marker added when no run ends gets no entry.
     */
    private HashMap boundaryMarkerObjects;
    /**
     * Unfiltered rows that ItemFilter searches.
     */
    List items = new ArrayList();
    /**
     * Rows actually shown; getCount, getItem and getItemViewType all index this list, so positions
     * refer to the filtered view.
     */
    List filteredItems = new ArrayList();

    @Override
    public int getCount() {
        return null != filteredItems ? filteredItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null != filteredItems ? filteredItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay in step with the 0, 1 and 2 that getItemViewType returns.
        return 3; // SectionHeader + BoundaryMarker + SimpleListItem
    }

    /**
     * With sections enabled this delegates entirely to ListSectionSorter and ignores markers.
     * Otherwise it copies items, inserting a Boolean true row before the first item that breaks a
     * run of items whose marker key equals the marker value; each marker is inserted at most once.
     */
    protected List createFlatRepresentation(final SectionOrganizer contentList, final ContentList items,
                                            final JSONObject boundaryMarker, final JSONArray boundaryMarkers) {

        // Cleared first so a rebuild without markers cannot leave a stale scroll position.
        boundaryMarkerIndex = -1;
        if (null != contentList && contentList.shouldUseSections()) {
            return new ListSectionSorter(contentList, items).createFlatRepresentation();
        } else {
            List ret;
            // A scroll target exists only for a single marker: one boundaryMarker, or a
            // boundaryMarkers array with exactly one entry. With several array entries, markers
            // are still inserted, but no index is recorded and no trailing marker is added.
            boolean useBoundaryMarkers = null != boundaryMarker || (null != boundaryMarkers && boundaryMarkers.length() == 1);
            if (null != boundaryMarker || null != boundaryMarkers) {
                try {
                    ret = new ArrayList();
                    JSONArray markerArray;
                    boundaryMarkerObjects = new HashMap();
                    ArrayList<BoundaryMarkerSearchElement> markerSearchItems = new ArrayList<BoundaryMarkerSearchElement>(); // Only used for faster/easier lookup, stays out of model.

                    // A lone boundaryMarker is always the scroll target.
                    if (null == boundaryMarkers) {
                        markerArray = new JSONArray();
                        markerArray.put(boundaryMarker);
                        markerSearchItems.add(new BoundaryMarkerSearchElement(this, boundaryMarker, true));
                    } else { // Make copy of JSON array to leave model alone
                        markerArray = new JSONArray(boundaryMarkers.toString());

                        for (int i = 0; i < markerArray.length(); i++) {
                            markerSearchItems.add(new BoundaryMarkerSearchElement(this, markerArray.getJSONObject(i)));
                        }
                        // The single marker is appended last to both lists, so j below indexes
                        // markerArray in step with markerSearchItems.
                        if (null != boundaryMarker) {
                            markerArray.put(boundaryMarker);
                            markerSearchItems.add(new BoundaryMarkerSearchElement(this, boundaryMarker, true));
                        }
                        // A one-entry array with no separate marker becomes the scroll target
                        // itself.
                        if (null == boundaryMarker && markerArray.length() == 1) {
                            BoundaryMarkerSearchElement bm = markerSearchItems.get(markerArray.length() - 1);
                            bm.scrollTo = true;
                            markerSearchItems.set(markerArray.length() - 1, bm);
                        }

                    }

                    if (null != items) {
                        for (int i = 0; i < items.size(); i++) {
                            int j = 0;
                            Content item = items.get(i);
                            // j is this element's position in markerArray, which holds the same
                            // order.
                            for (BoundaryMarkerSearchElement markerItem : markerSearchItems) {

                                // A run starts at the first item whose value under the key equals
                                // the marker value.
                                if (!markerItem.boundaryAdded && !markerItem.matching && markerItem.value.equals(item.optString(markerItem.key))) {
                                    markerItem.matching = true;
                                }
                                // The run ends at the first later item whose value differs, and
                                // the marker goes before that item. Example: key day, value Mon,
                                // rows Mon, Mon, Tue give Mon, Mon, true, Tue with the marker at
                                // position 2. This is checked after the start test, so one item
                                // cannot both start and end a run.
                                if (!markerItem.boundaryAdded && markerItem.matching && !markerItem.value.equals(item.optString(markerItem.key))) {


                                    if (useBoundaryMarkers && markerItem.scrollTo) {
                                        boundaryMarkerIndex = ret.size(); // Marker to scroll to
                                    }
                                    // ret.size() before the add is the marker's own index.
                                    boundaryMarkerObjects.put(ret.size(), markerArray.getJSONObject(j));
                                    ret.add(true);                        // Boundary marker item
                                    markerItem.boundaryAdded = true;
                                    markerItem.matching = false;
                                }
                                j++;
                            }
                            // The item follows any markers inserted ahead of it.
                            ret.add(item);
                        }
                    }
                    // If no run ended (nothing matched, or the run reached the end of the list),
                    // the single marker is appended last and becomes the scroll target.
                    if (useBoundaryMarkers && boundaryMarkerIndex == -1) {
                        boundaryMarkerIndex = ret.size(); // Show last boundary marker (single)
                        ret.add(true);    // Boundary marker item
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Error in boundary marker configuration", e);
                    // A marker lacking key or value lands here, and the rows are copied without
                    // any markers.
                    ret = new ArrayList();
                    for (int i = 0; null != items && i < items.size(); i++) {
                        ret.add(items.get(i));
                    }
                }
            } else {
                // No markers are configured, so this is a plain copy, with null items treated as
                // empty.
                ret = new ArrayList();
                for (int i = 0; null != items && i < items.size(); i++) {
                    ret.add(items.get(i));
                }
            }

            return ret;
        }
    }

    /**
     * Renders only header and marker rows; ordinary rows (type 2) yield null and are left to the
     * caller.
     */
    public View getView(int position,
                        View convertView,
                        ViewGroup parent,
                        LayoutInflater inflater,
                        Theme theme,
                        Context context) {

        View ret = null;
        int type = getItemViewType(position);

        if (type == 0) { // Section header
            ret = createSectionHeader(convertView, parent, inflater, theme, (String) getItem(position));
        } else if (type == 1) { // Boundary marker
            JSONObject jObj = (JSONObject) boundaryMarkerObjects.get(position);
            // Only markers configured with type or theme get the drawn line style; others,
            // including the trailing marker without a map entry, use the plain layout.
            if (jObj != null && (jObj.has("type") || jObj.has("theme"))) {
                // Any type other than dash draws a solid line.
                boolean stroked = !("dash".equals(jObj.optString("type")));

                // Always inflated fresh, so convertView is never reused for styled markers.
                LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.boundarymarkers, parent, false);
                ret = linearLayout;

                String colorKey;
                // Defaults to one line in the tableMarker color when theme or its fields are
                // absent.
                int lineCount = 1;
                JSONObject themeJSON = jObj.optJSONObject("theme");
                if (themeJSON != null) {
                    colorKey = themeJSON.optString("color", "tableMarker");
                    lineCount = themeJSON.optInt("numberOfLines", 1);
                } else {
                    colorKey = "tableMarker";
                }

                // The first line has no top margin, and each further line adds 1dp of margin above
                // it, so numberOfLines 3 stacks 1.5+1+1.5+1+1.5 = 6.5dp.
                ViewGroup.LayoutParams layoutParamFirst = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, UI.dpToPx(context, 1.5));
                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, UI.dpToPx(context, 1.5));
                layoutParam.setMargins(0, UI.dpToPx(context, 1), 0, 0);
                for(int i = 0; i < lineCount; i++) {
                    BoundaryLineView boundaryLine = new BoundaryLineView(this, context);
                    boundaryLine.setStyle(theme.getColor(colorKey), stroked);
                    if(i > 0){
                        linearLayout.addView(boundaryLine, layoutParam);
                    } else {
                        linearLayout.addView(boundaryLine, layoutParamFirst);
                    }
                }

            } else {
                // A recycled LinearLayout, which is what the styled branch returns, is replaced
                // rather than reused; the background color is applied only on fresh inflation.
                if (convertView == null ||
                        convertView instanceof LinearLayout) {
                    convertView = inflater.inflate(R.layout.boundarymarker, parent, false);
                    theme.setBackgroundColor(context, convertView, "tableMarker");
                }
                ret = convertView;
            }
        } else {
            ret = null;
        }
        return ret;
    }

    /**
     * Inflates and themes a header only when no view is recycled; a recycled view is cast to
     * SectionHeaderView and only gets its title updated.
     */
    public View createSectionHeader(View convertView,
                                    ViewGroup parent,
                                    LayoutInflater inflater,
                                    Theme theme,
                                    String headerText) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sectionheader, parent, false);
            SectionHeaderView sectionHeaderView = (SectionHeaderView) convertView;
            int headerGradientStartColor = theme.getColor("tableSectionHeaderGradientStart");
            int headerGradientEndColor = theme.getColor("tableSectionHeaderGradientEnd");

            // One gradient is created per adapter and shared by every header it inflates, so the
            // theme's gradient colors are read only once.
            if (gradient == null) {
                gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{headerGradientStartColor, headerGradientEndColor});
            }
            sectionHeaderView.theme(theme, gradient);
        }
        SectionHeaderView sectionHeaderView = (SectionHeaderView) convertView;
        sectionHeaderView.setTitle(headerText);

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // The row type follows the element's class: String is a header, Boolean is a marker, and
        // anything else is an ordinary row.
        Object item = getItem(position);
        if (item instanceof String) {
            return 0;
        } else if (item instanceof Boolean) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Position in the list returned by the last createFlatRepresentation, or -1 if there is none.
     */
    public int getBoundaryMarkerPosition() {
        return boundaryMarkerIndex;
    }

    /**
     * Holds the per-build matching state for one marker configuration: matching is set while
     * inside a run, and boundaryAdded is set once its marker is placed.
     */
    static class BoundaryMarkerSearchElement {
        public String key;
        public String value;
        public boolean matching;
        public boolean boundaryAdded;
        public boolean scrollTo;
        final DynappBaseAdapter dynappBaseAdapter;

        public BoundaryMarkerSearchElement(DynappBaseAdapter dynappBaseAdapter, JSONObject jo, boolean scrollTo)
                throws JSONException {
            this.dynappBaseAdapter = dynappBaseAdapter;
            init(jo);
            this.scrollTo = scrollTo;
        }

        public BoundaryMarkerSearchElement(DynappBaseAdapter dynappBaseAdapter, JSONObject jo)
                throws JSONException {
            this.dynappBaseAdapter = dynappBaseAdapter;
            init(jo);
            this.scrollTo = false;
        }

        private void init(JSONObject jo) throws JSONException {
            matching = false;
            boundaryAdded = false;
            // getString throws when key or value is missing, which sends createFlatRepresentation
            // to its marker-less fallback.
            key = jo.getString("key");
            value = jo.getString("value");
        }
    }

    /**
     * Draws one horizontal line through its vertical centre, either solid or dashed.
     */
    static class BoundaryLineView extends View {
        private Paint paint;
        private Path path;
        private boolean stroked;
        private PathEffect effects;
        final DynappBaseAdapter dynappBaseAdapter;

        public BoundaryLineView(DynappBaseAdapter dynappBaseAdapter, Context context) {
            super(context);
            this.dynappBaseAdapter = dynappBaseAdapter;
            init(context);
        }

        private void init(Context context) {
            // Set up a stroke Paint object
            paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);

            path = new Path();
        }

        /**
         * colorKey receives a resolved color int from theme.getColor. Dashes are 4dp on and 4dp
         * off, and onDraw applies the effect only when stroked is false.
         */
        public void setStyle(int colorKey, boolean stroked) {
            this.stroked = stroked;
            Integer interval = UI.dpToPx(getContext(), 4);
            effects = new DashPathEffect(new float[]{interval,
                    interval}, 0);
            paint.setColor(colorKey);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Draw stroke
            Integer h = getMeasuredHeight();
            Integer w = getMeasuredWidth();
            // The stroke width is 1.5 times the height and the stroke is centred at half height,
            // so it covers the view's full height.
            paint.setStrokeWidth(h * 1.5f);
            if (!stroked) {
                paint.setPathEffect(effects);
            }
            path.moveTo(0, h * 0.5f);
            path.lineTo(w, h * 0.5f);
            canvas.drawPath(path, paint);
        }
    }

    private GradientDrawable gradient = null;
    private Filter filter = null;
    /**
     * Null when no usable keys were configured, in which case ItemFilter passes every row through.
     */
    private Set searchKeys = null;

    @Override
    public Filter getFilter() {
        // A single filter instance is kept for each adapter.
        if (filter == null) {
            filter = new ItemFilter(this);
        }
        return filter;
    }

    static class ItemFilter
            extends Filter {

        final DynappBaseAdapter dynappBaseAdapter;

        ItemFilter(DynappBaseAdapter dynappBaseAdapter) {
            this.dynappBaseAdapter = dynappBaseAdapter;
        }

        @Override
        protected void publishResults(final CharSequence constraint, final FilterResults results) {

            dynappBaseAdapter.filteredItems = (List) results.values;
            if (results.count > 0) {
                dynappBaseAdapter.notifyDataSetChanged();
            } else {
                dynappBaseAdapter.notifyDataSetInvalidated();
            }
        }

        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {
            FilterResults results = new FilterResults();

            Set keys = dynappBaseAdapter.getSearchKeys();

            // With no query or no keys, the result is the full unfiltered list instance, headers
            // and markers included.
            if (constraint == null || constraint.length() == 0 || keys == null || !(keys.size() >= 1)) {
                results.values = dynappBaseAdapter.items;
                results.count = dynappBaseAdapter.items.size();
                return results;
            }

            // The match is a case-insensitive substring test: query Ann with key name matches a
            // row named Joanna, because joanna contains ann.
            final String filterString = constraint.toString().toLowerCase();
            final List values = new ArrayList();
            for (Object item : dynappBaseAdapter.items) {
                // Only JSONContent rows can match, so headers and markers never appear in a
                // filtered result.
                if (item instanceof JSONContent) {
                    final JSONContent jItem = (JSONContent) item;
                    for (Object key : keys) {
                        String value = jItem.optString((String) key);
                        if (value != null && value.toLowerCase().contains(filterString)) {
                            values.add(jItem);
                            // Stops at the first matching key, so a row is added once.
                            break;
                        }
                    }
                }
            }
            results.values = values;
            results.count = values.size();
            return results;
        }
    }

    protected Set getSearchKeys() {
        return searchKeys;
    }

    /**
     * Null or empty arrays disable search. Entries that getString rejects are logged and skipped,
     * so the set can end up smaller than the array.
     */
    protected void setSearchKeys(JSONArray keys) {
        if (keys != null && keys.length() > 0) {
            searchKeys = new HashSet();
            for (int i = 0; i < keys.length(); i++) {
                try {
                    searchKeys.add(keys.getString(i));
                } catch (JSONException e) {
                    Log.e(TAG, "Could not parse search key", e);
                }
            }
        } else {
            searchKeys = null;
        }
    }

    /**
     * Both fields point at the same list, which clears any active filter.
     */
    public void setItems(List items) {
        this.items = items;
        this.filteredItems = items;
    }

    private ViewAffinity originAffinity = ViewAffinity.UNKNOWN;

    public ViewAffinity getOriginAffinity() {
        return originAffinity;
    }

    public void setOriginAffinity(final ViewAffinity originAffinity) {
        // Null is normalised to UNKNOWN, so the getter never returns null.
        this.originAffinity = null == originAffinity ? ViewAffinity.UNKNOWN : originAffinity;
    }

    @Override
    public boolean isEmpty() {
        // With search keys configured, the adapter never reports empty, even when a search matched
        // nothing; without them, the BaseAdapter default applies.
        if(searchKeys != null && searchKeys.size() > 0){
            return false;
        } else {
            return super.isEmpty();
        }
    }
}
