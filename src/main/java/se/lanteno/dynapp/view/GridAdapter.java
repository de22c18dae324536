/*
 * Supplies the cells of a grid for a content list: it builds each cell view from configuration,
 * binds the item's data into it and turns taps and long presses into actions. The constructor
 * reads the configuration once into fields and computes one cell size, shared by every cell.
 * getView, isEnabled and the click handlers then read those fields. Each item resolves a cell
 * name, and that name's index in the cells list is its view type. Binders are made lazily for each
 * resolved bindings key and cached, so each key's JSON array is turned into a ContentBinder once.
 */
package se.lanteno.dynapp.view;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.ActionHandlerFactory;
import se.lanteno.dynapp.BadgeHelper;
import se.lanteno.dynapp.BadgeType;
import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.R;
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

/**
 * Adapter for content items in a grid.
 *
 * This adapter also handles clicking an item by starting an action built
 * with data from the selected item.
 */
public class GridAdapter
    extends BaseAdapter
    implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
    private static final String TAG = GridAdapter.class.getSimpleName();

    /**
     * Cache of binders keyed by the resolved item bindings key; filled only by getItemBinder,
     * never cleared.
     */
    private Map<String, ContentBinder> itemBinders = new HashMap<>();
    /**
     * Distinct cell names in first-seen order; a name's index here is the view type reported for
     * items using that cell.
     */
    private List<String> cells = new ArrayList<>();

    private final JSONObject configuration;
    private final ViewAffinity originAffinity;
    private final Context context;
    private final ContentList contentList;
    private JSONObject cell;
    private JSONObject itemBindingsBinding;
    private final ViewGroup.LayoutParams cellParams;
    private JSONObject cellConfig;
    private JSONObject badge;
    private String badgeCell;
    private int horizontalSpacing;
    private String detailContent;
    private boolean forwardContent;
    private String detailAction;
    private String detailParameter;
    private String detailConfig;
    private String detailConfirm;
    private String detailAffinity;
    private JSONObject longPressAction;

    /**
     * Creates an adapter using the given content list.
     */
    public GridAdapter(
            Context context,
            DataProvider dataProvider,
            JSONObject configuration,
            ContentList contentList,
            Point paneSize,
            ViewAffinity originAffinity)
    {
        this.configuration = configuration;
        this.originAffinity = originAffinity;
        this.context = context;
        this.contentList = contentList;

        // Relative height is scaled against a 320dp reference width further down; 320 is also the
        // fallback when the layout gives 0 or omits it.
        double relativeHeight = 320d;
        double height = 0d;
        double width = 0d;
        int columns = 1;
        boolean sizeToFit = false;

        if (configuration != null)
        {
            longPressAction = configuration.optJSONObject("longpressaction");

            detailAction = configuration.optString("detailaction");
            detailParameter = configuration.optString("detailparameter");
            detailConfirm = configuration.optString("detailconfirm");

            // These use a null default so they stay null when absent, whereas the plain optString
            // calls above yield an empty string.
            detailConfig = configuration.optString("detailconfig", null);
            detailContent = configuration.optString("detailcontent", null);
            forwardContent = configuration.optBoolean("forwardcontent", false);
            detailAffinity = configuration.optString("detailaffinity", null);

            badge = configuration.optJSONObject("itembadge");

            if (configuration.has("layout"))
            {
                JSONObject layoutConfig = configuration.optJSONObject("layout");
                if (layoutConfig != null)
                {
                    addCells(ConfigUtil.getAllUsedCells(context, contentList, layoutConfig, "cell"));
                    badgeCell = layoutConfig.optString("badgecell", null);
                    cell = ValueResolver.convertSourceFormat(layoutConfig.optString("cell"));
                    horizontalSpacing = UI.dpToPx(context, layoutConfig.optInt(
                            "horizontalspacing"));
                    loadCellConfig(dataProvider, layoutConfig.optString("cellconfig", null));
                    // A missing or non-positive column count becomes 1, which also keeps the
                    // divisor in the relative height formula from being zero.
                    columns = layoutConfig.optInt("columns");
                    if (columns < 1)
                    {
                        columns = 1;
                    }
                    relativeHeight = layoutConfig.optDouble("relativeheight", 0d);
                    height = layoutConfig.optDouble("height", 0d);
                    width = layoutConfig.optDouble("width", 0d);
                    sizeToFit = layoutConfig.optBoolean("sizetofit", false);
                    // We don't want a 0-size grid
                    if (relativeHeight == 0d)
                    {
                        relativeHeight = 320d;
                    }
                }
            }
            // The key defaults to "itembindings" and is converted into resolver form so
            // getItemBinder can resolve it against each item.
            itemBindingsBinding = ValueResolver.convertSourceFormat(configuration.optString(
                    "itembindingskey", "itembindings"));
        }

        int layoutHeight;
        int layoutWidth;
        // The fixed size is used only when both height and width are non-zero; otherwise the
        // relative height path sets the height and the width fills the parent.
        if (height != 0d && width != 0d)
        {
            layoutHeight = UI.dpToPx(context, (int) height);
            // The fixed width never exceeds the pane width in pixels.
            layoutWidth = Math.min(UI.dpToPx(context, (int) width), paneSize.x);
            // Both sides are multiplied by the same factor, keeping the aspect ratio; the compound
            // assignments truncate the results back to int.
            if (sizeToFit)
            {
                double scale;
                if (horizontalSpacing > 0)
                {
                    scale = UI.resolveScaleFactorToFit(paneSize, layoutWidth, horizontalSpacing);
                }
                else
                {
                    scale = UI.resolveScaleFactorToFit(paneSize, layoutWidth);
                }
                layoutHeight *= scale;
                layoutWidth *= scale;
            }
        }
        else
        {
            // Calculate layout params using relative height
            int uiWidth = UI.dpToPx(context, 320);
            // Example: a 640px pane at density 2 gives uiWidth 640 and a ratio of 1;
            // relativeHeight 160 with 2 columns gives ceil(80) = 80dp, so 160px per cell.
            layoutHeight = UI.dpToPx(
                    context,
                    (int) Math.ceil(
                        relativeHeight *
                        ((float) paneSize.x / uiWidth) /
                        columns));
            layoutWidth = AbsListView.LayoutParams.MATCH_PARENT;
        }

        // API 21 and later get plain ViewGroup.LayoutParams, and older versions get
        // AbsListView.LayoutParams.
        if (Build.VERSION.SDK_INT >= 21)
        {
            cellParams = new ViewGroup.LayoutParams(layoutWidth, layoutHeight);
        }
        else
        {
            cellParams = new AbsListView.LayoutParams(layoutWidth, layoutHeight);
        }
    }

    /**
     * Merges names into the cells list, skipping a null list and any name already present, so view
     * type indices stay stable in first-seen order.
     */
    private void addCells(List<String> cells)
    {
        if(cells != null)
        {
            for (String cell : cells)
            {
                if(!this.cells.contains(cell))
                {
                    this.cells.add(cell);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // A cell name that is not in the list, including a null one, falls back to view type 0.
        int type = this.cells.indexOf(cellForPosition(position));
        return type == -1 ? 0 : type;
    }

    @Override
    public int getViewTypeCount()
    {
        // Reports at least one type even when no cells were collected.
        return this.cells.size() > 0 ? this.cells.size() : 1;
    }

    /**
     * The source is either data the provider reports as available or inline JSON text; a load or
     * parse failure is logged and leaves cellConfig as it was.
     */
    private void loadCellConfig(DataProvider dataProvider, String cellConfigSource)
    {
        if (!TextUtils.isEmpty(cellConfigSource))
        {
            if (dataProvider.available(cellConfigSource))
            {
                try
                {
                    cellConfig = new JSONObject(dataProvider.getString(cellConfigSource));
                }
                catch (IOException e)
                {
                    Log.e(TAG, "Could not load cell config", e);
                }
                catch (JSONException e)
                {
                    Log.e(TAG, "Could not parse cell config", e);
                }
            }
            else
            {
                try
                {
                    cellConfig = new JSONObject(cellConfigSource);
                }
                catch (JSONException e)
                {
                    Log.e(TAG, "Could not parse inline cell config", e);
                }
            }
        }
    }

    @Override
    public int getCount()
    {
        return contentList != null ? contentList.size() : 0;
    }

    @Override
    public Content getItem(int position)
    {
        // Unlike getCount, this does not guard against a null content list.
        return contentList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Item ids are just positions.
        return position;
    }

    @Override
    public View getView(int position, View cellView, ViewGroup parent)
    {

        // Views are not reused below Lollipop when several cell types are in use
        if(getViewTypeCount() > 1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            cellView = null;
        }

        if (cellView == null)
        {
            // The cell layout is chosen per item, so items in one grid can use different cells.
            String cellName = cellForPosition(position);

            View itemView = UIBuilderFactory.getInstance(context).createView(
                    context,
                    parent,
                    cellName,
                    R.layout.celldefault,
                    null,
                    null,
                    cellConfig);

            // With a badge configured, the item view is wrapped in a FrameLayout at child index 0,
            // so the wrapper's own badge children draw over it.
            if (badge != null)
            {
                FrameLayout badgeWrapper = null;
                ViewGroup badgeCellView = null;
                CellBuilder builder = CellBuilderFactory.getInstance(context);
                // A named badge cell is tried first; if it is unset, cannot be created or throws,
                // the default wrapper layout is inflated below.
                if (!TextUtils.isEmpty(badgeCell) && builder.canCreateCell(badgeCell))
                {
                    try
                    {
                        badgeWrapper = (FrameLayout) builder.createCell(context, badgeCell, parent);
                        badgeCellView = badgeWrapper;
                    }
                    catch (InvalidCellConfigurationException e)
                    {
                        Log.e(TAG, "Invalid badge configuration", e);
                    }
                    catch (NoCellConfigurationException e)
                    {
                        Log.e(TAG, "No configuration for badge", e);
                    }
                }

                if (badgeCellView == null)
                {
                    badgeWrapper = (FrameLayout) LayoutInflater.from(context).inflate(
                            R.layout.grid_badge_wrapper,
                            parent,
                            false);
                    badgeCellView = badgeWrapper;
                    // Theming is applied only to the default wrapper, not to a configured badge
                    // cell.
                    BadgeHelper.theme(badgeCellView, ThemeBuilder.getInstance(context));
                }

                itemView.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                badgeWrapper.addView(itemView, 0);
                // The wrapper takes the shared cell size and the item view fills it.
                badgeWrapper.setLayoutParams(cellParams);
                cellView = badgeWrapper;
            }
            else
            {
                itemView.setLayoutParams(cellParams);
                cellView = itemView;
            }
        }

        Content content = getItem(position);

        // Badge update and binding run for reused views too, so a recycled cell is refilled with
        // the current item's data.
        if (badge != null)
        {
            updateBadge(cellView, content);
        }

        getItemBinder(content).bind(context, cellView, content);

        return cellView;
    }

    private void updateBadge(View cellView, Content content)
    {
        // Type, value and override are each resolved against the item from the expressions in the
        // badge configuration.
        BadgeType type = BadgeType.resolve(ValueResolver.getValue(context, badge.optString("type"), content));
        String count = ValueResolver.getValue(context, badge.optString("value"), content);
        String override = ValueResolver.getValue(context, badge.optString("override"), content);
        BadgeHelper.update(cellView, type, count, override);
    }

    @Override
    public boolean isEnabled(int position)
    {
        // An item is clickable only if a detail action is set, the item is non-null Content and
        // the action handler can handle the action resolved for that item.
        return detailAction != null && detailAction.length() > 0 && getItem(position) instanceof Content &&
            ActionHandlerFactory.getInstance(context).canHandle(
                context,
                ValueResolver.getValue(context, detailAction, getItem(position)));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long itemId)
    {
        Content selection = (Content) parent.getItemAtPosition(position);
        Action.Builder builder = new Action.Builder();
        // Forwarding passes the whole content list rather than content resolved from detailContent
        // for the selection.
        if (forwardContent)
        {
            builder.setContent(contentList);
        }
        else
        {
            builder.setContent(context, detailContent, selection);
        }
        // Each detail setting is resolved against the selected item; the title is taken from the
        // binder's "title" value for that item.
        builder
                .setAction(context, detailAction, selection)
                .setParameter(context, detailParameter, selection)
                .setConfirm(context, detailConfirm, selection)
                .setConfiguration(context, detailConfig, selection)
                .setSelection(selection)
                .setAffinity(context, detailAffinity, selection)
                .setTitle(getItemBinder(selection).valueForView(context, "title", selection))
                .build(context)
                .handle(context);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Without a long press action it returns false, leaving the event unconsumed; otherwise
        // the builder's result decides.
        if (longPressAction != null)
        {
            Content selection = (Content) parent.getItemAtPosition(position);
            return new Action.Builder()
                    .fromJson(
                            context,
                            longPressAction,
                            selection)
                    .buildAndHandle(context);
        }
        return false;
    }

    public ContentList getContentList()
    {
        return contentList;
    }

    protected ContentBinder getItemBinder(Content content)
    {
        // The key is resolved per item, so different items can use different binding arrays from
        // the configuration.
        String key = ValueResolver.getValue(context, itemBindingsBinding, content);
        if (TextUtils.isEmpty(key))
        {
            Log.w(TAG, "No item bindings key for item " + content);
            // The dummy binder is not cached, so the lookup repeats for such items on each call.
            return ContentBinder.DUMMY;
        }

        ContentBinder binder = itemBinders.get(key);
        if (binder == null)
        {
            // The binding array is read from the full configuration under the resolved key.
            JSONArray itemBindings = JSONUtil.getJSONArray(
                    configuration,
                    key);
            if (itemBindings == null)
            {
                Log.w(TAG, "No item bindings for item " + content);
                return ContentBinder.DUMMY;
            }
            binder = new ContentBinder(itemBindings);
            binder.setOriginAffinity(originAffinity);

            itemBinders.put(key, binder);
        }

        return binder;
    }

    /**
     * Resolves the item's cell name from the layout's "cell" expression; both view type selection
     * and view creation use it.
     */
    private String cellForPosition(int position)
    {
        return ValueResolver.getValue(context, cell, getItem(position));
    }
}
