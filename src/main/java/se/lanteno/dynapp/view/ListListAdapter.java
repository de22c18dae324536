/*
 * Adapter that flattens a ContentList into section headers and content rows and builds each
 * content row from a named cell. update reads the configuration: it lays out rows through
 * SectionOrganizer and the boundary markers, collects the cell names the layout uses, and stores
 * the detail, long-press, badge, binding and row-height settings that getView and the click
 * handlers later resolve against each item. Even positions use the cell binding and odd ones
 * cellalternate, and base view type 2 is split per cell name and parity so a recycled row comes
 * from the same cell and parity. A click builds an Action from the detail settings, a long press
 * one from longpressaction, and row values are bound by a ContentBinder cached per bindings key.
 */
package se.lanteno.dynapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.ActionHandlerFactory;
import se.lanteno.dynapp.BadgeHelper;
import se.lanteno.dynapp.BadgeType;
import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.ThemeBuilder;
import se.lanteno.dynapp.UI;
import se.lanteno.dynapp.UIBuilderFactory;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.binder.ValueResolver;
import se.lanteno.dynapp.cell.dynamic.CellBuilder;
import se.lanteno.dynapp.cell.dynamic.CellBuilderFactory;
import se.lanteno.dynapp.cell.dynamic.InvalidCellConfigurationException;
import se.lanteno.dynapp.cell.dynamic.NoCellConfigurationException;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.ContentList;
import se.lanteno.dynapp.util.ConfigUtil;
import se.lanteno.dynapp.util.JSONUtil;

public class ListListAdapter extends DynappBaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    
    private static final String TAG = ListListAdapter.class.getSimpleName();
    private final Theme theme;
    private final LayoutInflater inflater;
    private final ContentList contentList;
    /**
     * Replaced on every update; also the source of the binding arrays that getItemBinder looks up
     * by key.
     */
    private JSONObject configuration;
    /**
     * When set, a click forwards the whole content list instead of the detailcontent value.
     */
    private boolean forwardContent;
    private String badgeCell;

    /**
     * Distinct cell names used by the layout, in first-seen order; a name's index sets its
     * view-type offset.
     */
    private List cells;
    /**
     * Binding resolved against each item to the cell name for even positions; cellAlternate does
     * the same for odd positions and equals cell when no alternate is configured.
     */
    private JSONObject cell = null;
    private JSONObject cellAlternate;

    /**
     * True when some content row can resolve to a cell name outside cells, which then needs its
     * own pair of view types.
     */
    private boolean hasDefaultCell;
    /**
     * Fixed row height in pixels from a numeric rowheight setting, or 0 when there is none.
     */
    private int rowHeight;
    private JSONObject rowHeightBinding;

    private String detailAction;
    private String detailTitle;
    private String detailParameter;
    private String detailConfirm;

    private JSONObject longPressAction;
    private String detailAffinity;
    private String detailConfig;
    private String detailContent;
    /**
     * ContentBinder cache keyed by item bindings key, emptied on every update.
     */
    private Map itemBinders;
    private JSONObject itemBindingsBinding;
    private final Context context;
    private JSONObject badge;

    public ListListAdapter(Context context, JSONObject configuration, ContentList contentList, ViewAffinity originAffinity) {

        setOriginAffinity(originAffinity);
        
        // Context is stored before update runs, because update needs it to organise sections and
        // resolve cells.
        this.context = context;
        this.theme = ThemeBuilder.getInstance(context);
        this.contentList = contentList;
        
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        update(configuration, this.contentList);
    }
    
    /**
     * We want to add extra view types for alternate cells (cellAlternate config)
     */
    @Override
    public int getItemViewType(int position) {

        // With cells a and b, an odd position whose cell resolves to b gets 2 + 1*2 + 1 = 5; a
        // name outside the list gets 6 or 7 when a default cell exists, and stays 2 or 3
        // otherwise.
        int itemViewType = super.getItemViewType(position);
        // View type 2 is a regular cell
        if (itemViewType == 2) {
            int extraType = cells.indexOf(cellForPosition(position));
            if (extraType != -1) {
                itemViewType += extraType * 2;
            }
            else if (hasDefaultCell) {
                itemViewType += cells.size() * 2;
            }
            itemViewType += (position % 2 == 0) ? 0 : 1;
        }
        return itemViewType;
    }
    
    private String cellForPosition(int position) {

        // Parity picks the binding, matching the parity used for the view type and the row
        // background.
        return ValueResolver.getValue(context, (position % 2 == 0) ? cell : cellAlternate, (Content)getItem(position));
    }

    /**
     * Adds an even and an odd type per listed cell and two more for the default cell; two cells
     * plus a default add 6 to the base count. The total has to exceed every value getItemViewType
     * can return, since list views index recycled views by type.
     */
    @Override
    public int getViewTypeCount() {
        int count = super.getViewTypeCount();
        int customCells = 2 * cells.size();
        count += customCells;
        if (hasDefaultCell) {
            count += 2;
        }
        return count;
    }

    public void update(JSONObject newConfiguration, ContentList contentList) {

        // Each call starts with empty cells and binders and no cell bindings.
        configuration = newConfiguration;
        
        cells = new ArrayList();
        itemBinders = new HashMap<String, ContentBinder>();
        hasDefaultCell = false;
        cell = null;
        cellAlternate = null;
        
        if (configuration != null) {

            longPressAction = configuration.optJSONObject("longpressaction");
            setSearchKeys(configuration.optJSONArray("searchkeys"));

            SectionOrganizer sectionOrganizer = new SectionOrganizer(context, configuration);
            // Items are set before cells are read, because the default-cell check below walks
            // getCount and getItem.
            setItems(createFlatRepresentation(sectionOrganizer, contentList,
                    configuration.optJSONObject("boundarymarker"),
                    configuration.optJSONArray("boundarymarkers")));

            detailAction = configuration.optString("detailaction");
            detailTitle = configuration.optString("detailtitle");
            detailParameter = configuration.optString("detailparameter");
            detailConfirm = configuration.optString("detailconfirm");
            detailConfig = configuration.optString("detailconfig", null);
            detailContent = configuration.optString("detailcontent", null);
            detailAffinity = configuration.optString("detailaffinity");
            forwardContent = configuration.optBoolean("forwardcontent", false);
            badge = configuration.optJSONObject("itembadge");

            // itembindingskey names where each item's bindings key is read from, defaulting to
            // itembindings.
            itemBindingsBinding = ValueResolver.convertSourceFormat(configuration.optString("itembindingskey", "itembindings"));

            if (configuration.has("layout")) {
                
                JSONObject layoutConfig = configuration.optJSONObject("layout");

                if (layoutConfig != null) {

                    badgeCell = layoutConfig.optString("badgecell");

                    String s = layoutConfig.optString("cell");
                    if (!TextUtils.isEmpty(s)) {
                        cell = ValueResolver.convertSourceFormat(s);
                    }
                    // All cell names the cell setting can produce for the items in this list.
                    List cellsToAdd = ConfigUtil.getAllUsedCells(context, contentList, layoutConfig, "cell");
                    addCells(cellsToAdd);

                    // If the cell setting yields no names, rows fall back to the default cell.
                    if (cells.size()==0) {
                        hasDefaultCell = true;
                    }

                    String s2 = layoutConfig.optString("cellalternate");
                    // Without cellalternate, odd rows reuse the even-row cell binding.
                    if (TextUtils.isEmpty(s2)) {
                        cellAlternate = cell;
                    }
                    else {
                        int oldSize = cells.size();
                        cellAlternate = ValueResolver.convertSourceFormat(s2);
                        cellsToAdd = ConfigUtil.getAllUsedCells(context, contentList, layoutConfig, "cellalternate");
                        addCells(cellsToAdd);
                        // When cellalternate adds no new name, a default cell type is reserved as
                        // well.
                        if (oldSize == cells.size()) {
                            hasDefaultCell = true;
                        }
                    }
                    // A row whose cell resolves to no listed name uses the default cell.
                    for (int i = 0; i < getCount() && !hasDefaultCell; i++) {
                        // The instanceof check runs first, so header rows are never cast in
                        // cellForPosition; the loop stops at the first row that needs the default
                        // cell.
                        hasDefaultCell = getItem(i) instanceof Content && !cells.contains(cellForPosition(i));
                    }
                    rowHeightBinding = layoutConfig.optJSONObject("rowheight");
                    // A numeric rowheight gives a fixed height, while an object rowheight is kept
                    // as a per-item binding; for an object or a missing value optDouble returns
                    // -1, leaving rowHeight 0.
                    double rowHeightDp = layoutConfig.optDouble("rowheight", -1.0d);
                    rowHeight = (rowHeightDp > 0) ? UI.dpToPx(context, rowHeightDp) : 0;
                }
            }
            else {
                // Without a layout section every row uses the default cell.
                hasDefaultCell = true;
            }
        }
        else {
            // A null configuration clears the items, while settings other than cells and binders
            // keep their previous values.
            setItems(null);
        }
    }

    /**
     * Appends each name not yet present, so a repeated name keeps its first index and view type.
     */
    private void addCells(List cells2) {

        if (cells2 != null) {
            String cellName;
            Iterator iter = cells2.iterator();
            while (iter.hasNext()) {
                cellName = (String) iter.next();
                if (!cells.contains(cellName)) {
                    cells.add(cellName);
                }
            }
        }
    }

    @Override
    public boolean isEnabled(int position) {
        
        String action;
        ActionHandlerFactory actionHandler;
        boolean enabled;
        
        // Only enabled if detailed action can be handled
        if (detailAction == null || detailAction.length()<=0 || !(getItem(position) instanceof Content)) {
            enabled = false;
        }
        else {
            // The action binding is resolved per item, so rows can differ in whether they are
            // clickable.
            action = ValueResolver.getValue(context, detailAction, (Content)getItem(position));
            actionHandler = ActionHandlerFactory.getInstance(context);
            enabled = actionHandler.canHandle(context, action);
        }

        return enabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A non-null view from the base class is returned as it is; otherwise this method builds
        // or reuses a content row.
        View view = super.getView(position, convertView, parent, inflater, theme, context);
        
        if (view == null) {

            // New views are built only when there is nothing to recycle; a recycled view already
            // has the right cell because its view type encodes cell and parity.
            if (convertView == null) {

                String cellName = cellForPosition(position);

                if (badge != null) {
                    CellBuilder cellBuilder = CellBuilderFactory.getInstance(context);
                    FrameLayout badgeWrapper = null;
                    view = null;

                    // A configured badgecell is tried first; a build error is logged and the stock
                    // badge wrapper layout is used instead.
                    if (!TextUtils.isEmpty(badgeCell) && cellBuilder.canCreateCell(badgeCell)) {
                        try {
                            badgeWrapper = (FrameLayout)cellBuilder.createCell(context, badgeCell, parent);
                            view = badgeWrapper;
                        }
                        catch (InvalidCellConfigurationException ex) {
                            Log.e(TAG, "Invalid badge configuration", ex);
                        }
                        catch (NoCellConfigurationException ex) {
                            Log.e(TAG, "No configuration for badge", ex);
                        }
                    }
                    
                    if (view == null) {
                        badgeWrapper = (FrameLayout)LayoutInflater.from(context).inflate(R.layout.grid_badge_wrapper, parent, false);
                        BadgeHelper.theme(badgeWrapper, ThemeBuilder.getInstance(context));
                        view = badgeWrapper;
                    }

                    // The row cell is built from the resolved name with the badge wrapper as its
                    // parent.
                    View child = UIBuilderFactory.getInstance(context).createView(context, badgeWrapper, cellName, R.layout.celldefault, null, null, null);

                    ViewGroup.LayoutParams lp = child.getLayoutParams();
                    ViewGroup.LayoutParams lpp = badgeWrapper.getLayoutParams();
                    // The wrapper takes the cell's height and the cell then fills the wrapper, so
                    // the badge overlays a row of the cell's size.
                    lpp.height = lp.height;
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    // Index 0 puts the cell beneath the badge views, since a FrameLayout draws its
                    // children in order.
                    badgeWrapper.addView(child, 0);
                }
                else {
                    view = UIBuilderFactory.getInstance(context).createView(context, parent, cellName, R.layout.celldefault, null, null, null);
                }
                
                // A custom height comes from getRowHeight; otherwise the theme's
                // listPreferredItemHeight, or -1 when unset, is read only to size the background.
                int customRowHeight = getRowHeight((Content) getItem(position));
                
                if (customRowHeight>0) {
                    
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.height = customRowHeight;
                    view.setLayoutParams(layoutParams);
                }
                else {
                    int[] attrs = { android.R.attr.listPreferredItemHeight };
                    TypedArray ta = context.obtainStyledAttributes(attrs);
                    customRowHeight = ta.getDimensionPixelSize(0, -1);
                    ta.recycle();
                }

                if (!CellBuilderFactory.getInstance(context).viewHasThemeBackground(cellName)) {
                    // Cells without a theme background get table backgrounds that alternate by
                    // position parity.
                    theme.setSelectableBackgroundColor(context, view, position % 2 == 0 ? "tableBackground" : "tableBackgroundAlt", customRowHeight);
                }
            }
            else {
                view = convertView;
            }

            // Badge, bindings and disclosure indicator are applied to new and recycled views
            // alike, since a recycled view still shows its previous item.
            Content item = (Content)getItem(position);

            if (badge!=null) {
                updateBadge(view, item);
            }
            
            ContentBinder binder = getItemBinder(item);
            binder.bind(context, view, item);
            
            View indicator = view.findViewById(R.id.disclosureIndicator);
            if (indicator != null) {
                // The indicator appears only on rows that isEnabled reports as clickable.
                indicator.setVisibility(isEnabled(position) ? View.VISIBLE : View.GONE);
            }
        }

        return view;
    }
    
    private void updateBadge(View view, Content content) {

        // Each itembadge field (type, value, override) is a binding resolved against the item
        // before BadgeHelper applies it.
        BadgeType badgeType = BadgeType.resolve(ValueResolver.getValue(context, badge.optString("type"), content));
        String badgeText = ValueResolver.getValue(context, badge.optString("value"), content);
        String badgeOverwrite = ValueResolver.getValue(context, badge.optString("override"),content);
        BadgeHelper.update(view, badgeType, badgeText, badgeOverwrite);
    }

    @Override
    public void onItemClick(AdapterView lv, View view, int position, long id) {

        // Title, content, action and the remaining detail settings are each resolved against the
        // clicked item.
        Content item = (Content)lv.getItemAtPosition(position);
        
        Action.Builder builder = new Action.Builder();
        builder.setTitle(resolveDetailTitle(item));

        // forwardcontent passes the whole list, so the next view gets every item and not just the
        // clicked one.
        if (forwardContent) {
            builder.setContent(contentList);
        }
        else {
            builder.setContent(context, detailContent, item);
        }

        builder.setAction(context, detailAction, item)
            .setParameter(context, detailParameter, item)
            .setConfirm(context, detailConfirm, item)
            .setConfiguration(context, detailConfig, item)
            .setSelection(item)
            .setOriginAffinity(getOriginAffinity())
            .setAffinity(context, detailAffinity, item)
            .build(context)
            .handle(context);
    }

    private String resolveDetailTitle(Content item) {

        // A title value from the item bindings takes precedence; detailtitle is used only when
        // that value is empty.
        String value = getItemBinder(item).valueForView(context, "title", item);
        if (TextUtils.isEmpty(value)) {
            value = ValueResolver.getValue(context, detailTitle, item);
        }
        return value;
    }

    @Override
    public boolean onItemLongClick(AdapterView av, View view, int i, long l) {

        boolean actionHandled = false;

        // Returning false when no longpressaction is configured reports the long press as
        // unhandled to the list.
        if (longPressAction != null) {
            Content item = (Content)av.getItemAtPosition(i);

            actionHandled = new Action.Builder()
                    .fromJson(context, longPressAction, item)
                    .setOriginAffinity(getOriginAffinity())
                    .buildAndHandle(context);
        }

        return actionHandled;
    }

    private ContentBinder getItemBinder(Content item) {

        // The key is resolved per item, so different items can use different binding arrays from
        // the configuration.
        String key = ValueResolver.getValue(context, itemBindingsBinding, item);
        ContentBinder binder;
        
        if (TextUtils.isEmpty(key)) {
            Log.w(TAG, "No item bindings key for item " + item);
            binder = ContentBinder.DUMMY;
        }
        else {
            binder = (ContentBinder)itemBinders.get(key);
            // Only found arrays are cached; a missing one yields the DUMMY binder and is looked up
            // again on the next call.
            if (binder == null) {
                JSONArray bindings = JSONUtil.getJSONArray(configuration, key);
                if (bindings == null) {
                    Log.w(TAG, "No item bindings for item " + item);
                    binder = ContentBinder.DUMMY;
                }
                else {
                    binder = new ContentBinder(bindings);
                    binder.setOriginAffinity(getOriginAffinity());
                    itemBinders.put(key, binder);
                }
            }
        }

        return binder;
    }

    /**
     * Starts from the fixed rowheight; a per-item rowheight binding overrides it when its value
     * parses as a number of dp, so "48" becomes UI.dpToPx(context, 48.0), and an unparseable value
     * is logged and the fixed height kept.
     */
    private int getRowHeight(Content content) {
        int customRowHeight = rowHeight;
        if (rowHeightBinding != null) {
            String value = ValueResolver.getValue(context, rowHeightBinding, content);
            try {
                customRowHeight = UI.dpToPx(context, Double.parseDouble(value));
            }
            catch (NumberFormatException ex) {
                Log.e(TAG, "Could not resolve row height");
            }
        }
        return customRowHeight;
    }
}
