/*
 * Builds a set of item cells from a JSON configuration and a content list, then measures and
 * places them in rows or columns. The configuration is either inline JSON or a resource name
 * starting with "config-" that is read through DataProvider and read again when its group changes.
 * A full refresh runs updateConfiguration, then updateContentProvider, updateContent and
 * updateCells, in that order. updateCells fills collectionCells, header and footer; onMeasure
 * turns them into the positions array, and onLayout offsets those positions by padding and header.
 * Attaching and detaching the view add and remove the DataProvider, content provider, cell layout
 * and event bus subscriptions.
 */
package se.lanteno.dynapp.cell.dynamic.collection;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.Action.Builder;
import se.lanteno.dynapp.BadgeHelper;
import se.lanteno.dynapp.BadgeType;
import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.OnGroupChanged;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.ThemeBuilder;
import se.lanteno.dynapp.ThemeHelper;
import se.lanteno.dynapp.UIBuilderFactory;
import se.lanteno.dynapp.UnreadCountHandler;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.binder.ValueResolver;
import se.lanteno.dynapp.cell.dynamic.CellBuilder;
import se.lanteno.dynapp.cell.dynamic.CellBuilderFactory;
import se.lanteno.dynapp.cell.dynamic.CellLayoutChangedHandler;
import se.lanteno.dynapp.cell.dynamic.CellLayoutChangedHandler.OnCellLayoutChangedListener;
import se.lanteno.dynapp.cell.dynamic.InvalidCellConfigurationException;
import se.lanteno.dynapp.cell.dynamic.NoCellConfigurationException;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.ContentList;
import se.lanteno.dynapp.content.ContentProviderFactory;
import se.lanteno.dynapp.content.DynappContentProvider;
import se.lanteno.dynapp.content.JSONContent;
import se.lanteno.dynapp.event.BaseListEventEmitter;
import se.lanteno.dynapp.event.EventBus;
import se.lanteno.dynapp.event.EventBusNotFoundException;
import se.lanteno.dynapp.event.EventBusProvider;
import se.lanteno.dynapp.event.EventHandler;
import se.lanteno.dynapp.event.ListEventHandler;
import se.lanteno.dynapp.util.ConfigUtil;
import se.lanteno.dynapp.util.JSONUtil;

/**
 * Implements OnGroupChanged so that DataProvider changes reach onGroupChanged, and
 * OnCellLayoutChangedListener so that a change to any cell layout it watches rebuilds all cells.
 */
public class CollectionViewGroup extends ViewGroup implements OnGroupChanged, OnCellLayoutChangedListener {

    private static final String TAG = CollectionViewGroup.class.getSimpleName();

    /**
     * Inline JSON content. While it is null, updateContent copies the config's "content" value
     * into it. Once set, a later configuration does not replace it.
     */
    private String content;

    /**
     * Name of the configuration resource, such as "config-..."; set only when setConfig gets such
     * a name, and read by updateConfiguration.
     */
    private String configResource;

    /**
     * Parsed configuration. setConfig replaces null with an empty object, but updateConfiguration
     * sets it to null when the resource cannot be read or parsed.
     */
    private JSONObject config;

    CollectionContentHelper contentHelper;

    /**
     * True once the config is a named resource. Decides whether detaching removes the DataProvider
     * registration and whether reattaching reloads through updateConfiguration.
     */
    private boolean isListening = false;

    /**
     * Built from the config's "bindings" array and used only for header and footer cells; null
     * when that array is absent.
     */
    private ContentBinder contentBinder;

    /**
     * Cache of item binders keyed by the resolved item bindings key. updateConfiguration clears it
     * because the binders are built from the old config's arrays.
     */
    private Map itemBinders;

    /**
     * Source form of "itembindingskey" (default "itembindings"), resolved per item by
     * getItemBinder to pick that item's bindings.
     */
    private JSONObject itemBindingsBinding;

    /**
     * The "itembadge" object; while non-null, every item cell is wrapped in a badge FrameLayout.
     */
    private JSONObject badge;

    /**
     * Views that onMeasure and onLayout position, in content order: item cells, badge wrappers or
     * the empty message. Header and footer are kept out of it. Stays null until the first
     * updateCells, which onAttachedToWindow uses to tell whether cells were ever built.
     */
    private ArrayList<View> collectionCells;

    /**
     * Item listeners on the event bus. Each is removed from the list only after it has been
     * unsubscribed.
     */
    private List listEventHandlers;

    /**
     * Config event listeners on the event bus. A handler whose unsubscribe throws stays in the
     * list, so a later unregister tries it again.
     */
    private List eventListeners;

    /**
     * Null when the view's tag is not a String or the content list cannot be read; item event
     * listeners are only created while it is set.
     */
    private BaseListEventEmitter listEventEmitter;

    /**
     * Random per-instance id used for this view's DataProvider registration; onGroupChanged
     * compares keys against it.
     */
    private final String group = UUID.randomUUID().toString();

    /**
     * Per item offset from the content origin, written by onMeasure and read by onLayout. An entry
     * of (-1, -1) or null means the item got no place and is hidden.
     */
    private Point[] positions;

    /**
     * The detail fields are read from the config on each updateCells. optString yields an empty
     * string for a missing key, and an empty detailAction means no click listener.
     */
    String detailAction;

    private String detailParameter;

    String detailConfig;

    String detailConfirm;

    String detailContent;

    String detailAffinity;

    /**
     * When true, click actions also receive the whole content list through setContent.
     */
    boolean forwardContent;

    JSONObject longPressAction;

    /**
     * Passed to click actions and to item binders. A binder keeps the value it had when it was
     * created and cached.
     */
    ViewAffinity originAffinity;

    /**
     * Header and footer are rebuilt on each updateCells and are null when the config lacks the
     * key. They are children of this view, but collectionCells does not hold them.
     */
    private View header;

    private View footer;

    /**
     * Rebuilds all cells on any unread change. It is registered in updateConfiguration and
     * unregistered on detach.
     */
    private UnreadCountHandler unreadCountHandler = new CollectionUnreadCountHandler(this);

    /**
     * 0 fills a row before moving to the next one; any other value fills a column first.
     */
    private int orientation;
    
    /**
     * Rows and columns count as set only when above 0. With both set, cells form a fixed grid;
     * with one set, the other direction is free. With neither set, no item gets a position.
     */
    private int rows;

    private int columns;

    /**
     * Added between columns (horizontal gap), although the name says vertical.
     */
    private int verticalspacing;

    /**
     * Added between rows and as the gap below the header and above the footer.
     */
    private int horizontalspacing;    

    /**
     * Type last taken from the config. The provider is recreated only when the type changes.
     */
    private String contentProviderType;
    
    private DynappContentProvider contentProvider;

    /**
     * Created on demand by updateCells. Detach and configuration reload set it to null, and
     * onAttachedToWindow treats null as "was detached".
     */
    private CellLayoutChangedHandler cellLayoutChangedHandler;

    /**
     * Scratch state for one measure pass. "Collinear" is the direction items are laid along within
     * a line and "orthogonal" the direction across lines. The arrays hold, per line, the furthest
     * extent reached so far.
     */
    class ViewData {

        public int orthogonalCurrent;

        public int orthogonalMax;

        public int collinearCurrent;

        public int collinearMax;

        public int currentRow;

        public int currentColumn;

        /**
         * Its length also serves orthogonalSetCollinearFree as the number of lines that can be
         * wrapped into.
         */
        private int[] currentCollinearLineEnds;

        int[] currentOrthogonalLineEnds;

        /**
         * Empty arrays make any line access throw until the arrays are sized; onMeasure catches
         * that exception.
         */
        ViewData() {
            currentCollinearLineEnds = new int[0];
            currentOrthogonalLineEnds = new int[0];
        }
        
        /**
         * Replaces the array with a zeroed one of the given length, dropping earlier values.
         */
        public void setCollinearLineEnds(int numberCollinearLines) {
            currentCollinearLineEnds = new int[numberCollinearLines];
        }

        /**
         * Only the upper bound is checked here; a negative index still throws an
         * IndexOutOfBoundsException from the array access.
         */
        public int getCollinearLineEnd(int index) {
            if (index >= currentCollinearLineEnds.length) {
                throw new IndexOutOfBoundsException("Line does not exist");
            }
            return currentCollinearLineEnds[index];
        }
        
        /**
         * Keeps the largest value seen for the line, so in the fixed grid the entry ends up as the
         * tallest or widest cell of that line.
         */
        public void setCollinearLineEndIfLarger(int index, int value) {
            if (index >= currentCollinearLineEnds.length) {
                throw new IndexOutOfBoundsException("Line does not exist");
            }
            if (currentCollinearLineEnds[index] < value) {
                currentCollinearLineEnds[index] = value;
            }
        }

        /**
         * Replaces the array with a zeroed one, so every line starts at offset 0.
         */
        public void setOrthogonalLineEnds(int numberOrthogonalLines) {
            currentOrthogonalLineEnds = new int[numberOrthogonalLines];    
        }

        public int getOrthogonalLineEnd(int index) {
            if (index >= currentOrthogonalLineEnds.length) {
                throw new IndexOutOfBoundsException("Line does not exist");
            }
            return currentOrthogonalLineEnds[index];
        }
        
        /**
         * Overwrites the line end. The masonry placement uses this to move a line's end past the
         * item just placed.
         */
        public void setOrthogonalLineEnd(int index, int value) {
            if (index >= currentOrthogonalLineEnds.length) {
                throw new IndexOutOfBoundsException("Line does not exist");
            }
            currentOrthogonalLineEnds[index] = value;
        }

        public void setOrthogonalLineEndIfLarger(int index, int value) {
            if (index >= currentOrthogonalLineEnds.length) {
                throw new IndexOutOfBoundsException("Line does not exist");
            }
            if (currentOrthogonalLineEnds[index] < value) {
                currentOrthogonalLineEnds[index] = value;
            }
        }

        /**
         * Number of lines that the masonry placement can choose from.
         */
        public int getNumberOrthogonalLines() {
            return currentOrthogonalLineEnds.length;
        }
        
    }

    /**
     * Places an item on the orthogonal line that ends first; a later line is only chosen if it ends at least
     * two thirds of an item (with spacing) earlier.
     */
    private void orthogonalFreeCollinearSet(int orthogonal, ViewData data, int space) {
        // Find a line that is free among the current ones
        int min = data.getOrthogonalLineEnd(0);
        data.orthogonalCurrent = min;
        data.collinearCurrent = 0;
        for (int i = 1; i < data.getNumberOrthogonalLines(); i++) {
            if (data.getOrthogonalLineEnd(i) + 2 * (orthogonal + space) / 3 <= min) {
                min = data.getOrthogonalLineEnd(i);
                data.orthogonalCurrent = min;
                data.collinearCurrent = i;
            }
        }
        data.setOrthogonalLineEnd(data.collinearCurrent, min + space + orthogonal);
    }

    /**
     * Advances the position along the current line and wraps to the next line only when the item
     * does not fit within bound and the collection has a line left.
     */
    private void orthogonalSetCollinearFree(int orthogonal, int collinear, ViewData data, int space, int bound) {
        // If the max extent will overflow standard boundaries, we need to create a new line along the orthogonal axis
        // if possible
        if ((data.collinearMax + collinear + space <= bound) || (data.collinearMax <= 0) || ((data.orthogonalCurrent + 1) >= data.currentCollinearLineEnds.length)) {
            if (data.collinearMax > 0) {
                data.collinearCurrent = data.collinearMax + space;
            }
            // We assume that the collinear direction is free, so only set max dimension
            data.collinearMax = data.collinearCurrent + collinear;
        } else {
            // The current orthogonal line is full, create new
            data.orthogonalCurrent++;
            // Wrapping puts the item at the start of the new line, so the next item starts right
            // after it.
            data.collinearCurrent = 0;
            data.orthogonalMax = orthogonal;
            data.collinearMax = collinear;
        }
    }

    /**
     * Only a Context constructor exists, so layout values and configuration come from the setters.
     */
    public CollectionViewGroup(Context context) {
        super(context);
        init();
    }

    /**
     * The collections must exist before any setConfig call. setContentHelper runs during
     * construction, so an override runs before the subclass's own field initializers.
     */
    private void init() {
        itemBinders = new HashMap();
        listEventHandlers = new ArrayList();
        eventListeners = new ArrayList();
        setContentHelper(new CollectionContentHelper());
    }

    /**
     * Set the content helper. Override for different behaviors
     * 
     * @param contentHelper The helper
     */
    protected void setContentHelper(CollectionContentHelper contentHelper) {
        this.contentHelper = contentHelper;
    }

    /**
     * Click actions read this field when clicked, while cached item binders keep the value from
     * when they were created.
     */
    public void setOriginAffinity(ViewAffinity originAffinity) {
        this.originAffinity = originAffinity;
    }

    /**
     * Read in onMeasure. No setter here requests a layout, so a change shows at the next measure
     * pass.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
    
    /**
     * Rows and columns also cap the number of cells built in updateCells, which setConfig calls
     * right away, so set them before setConfig.
     */
    public void setRows(int rows) {
        this.rows = rows;
    }
    
    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setVerticalspacing(int verticalspacing) {
        this.verticalspacing = verticalspacing;
    }

    public void setHorizontalspacing(int horizontalspacing) {
        this.horizontalspacing = horizontalspacing;
    }        
    
    /**
     * Set the inline JSON string.
     * 
     * @param content inline JSON string
     */
    public void setContent(String content) {
        // Used only if set before setConfig or a later reload. Otherwise updateContent copies
        // "content" from the config into this field.
        this.content = content;
    }

    /**
     * Set the bindings. This data may be a config- string or an inline set of bindings.
     * 
     * @param config String representing the config-XXXXX or the actual content.
     */
    public void setConfig(String config) {
        // A null config builds nothing and leaves an empty configuration object.
        if (config != null) {
            if (config.startsWith("config-")) {
                configResource = config;

                // We listen for changes
                DataProvider.register(getContext(), this, group);
                DataProvider.listenFor(getContext(), group, config);
                isListening = true;

                updateConfiguration();
            } else {
                // Not a named resource, trust it to be JSON
                try {
                    // Provider first, because updateContent passes it on; content next, because
                    // updateCells builds from the content list.
                    this.config = new JSONObject(config);
                    updateContentProvider();
                    updateContent();
                    updateCells();
                } catch (JSONException e) {
                    // On a parse error no cells are built, and the check below leaves config as an
                    // empty object.
                    Log.e(TAG, "Configuration not a valid JSONObject", e);
                }
            }
        }
        // Also covers updateConfiguration setting config to null after a failed read.
        if (this.config == null) {
            this.config = new JSONObject();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores the subscriptions dropped in onDetachedFromWindow. Item listeners register only
        // if updateCells has already created the list event emitter. Those that updateCells made
        // before the attach are dropped first, so none is subscribed twice.
        unregisterItemEventListeners();
        // Without the earlier unregistration, a listener created by updateCells before attach
        // would be subscribed a second time.
        unregisterEventListeners();
        createAndRegisterEventListeners();
        createAndRegisterItemEventListeners();
        // Attached again after onDetachedFromWindow, which drops the cell layout handler: the
        // watches it removed are made again, and the cells are rebuilt from the data as it is now.
        if ((cellLayoutChangedHandler == null) && (collectionCells != null)) {
            // Detach told the provider to forget this view, so it is registered again here.
            contentProvider.register(this);
            // A named resource reloads through updateConfiguration, which also re-registers the
            // unread handler; inline configuration only reloads content and cells.
            if (isListening) {
                DataProvider.register(getContext(), this, group);
                DataProvider.listenFor(getContext(), group, configResource);
                updateConfiguration();
            } else {
                updateContent();
                updateCells();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only named resources were registered with DataProvider.
        if (isListening) {
            DataProvider.remove(getContext(), group);
        }
        if (contentProvider != null) {
            // Stops the provider from sending updates to this view while it is detached.
            contentProvider.forget();
        }
        if (cellLayoutChangedHandler != null) {
            cellLayoutChangedHandler.unregister();
            // Null here is what onAttachedToWindow checks before redoing registrations and
            // rebuilding.
            cellLayoutChangedHandler = null;
        }
        unregisterItemEventListeners();
        unregisterEventListeners();

        // Matches the register call in updateConfiguration.
        unreadCountHandler.unregister(getContext());
    }

    private void updateContent() {
        // Config content is used only when no inline content exists. Once copied, the field is no
        // longer null, so a later config's "content" is ignored.
        if ((this.config != null) && (this.content == null)) {
            // Try to grab content from config
            this.content = this.config.optString("content", null);
        }
        contentHelper.updateContent(getContext(), this.content, contentProvider, this.config);
    }

    /**
     * (Re)creates the cells according to data.
     */
    protected void updateCells() {
        // Cleared first, because removeAllViews below drops the old views and measure and layout
        // check these fields for null.
        header = null;
        footer = null;

        // Make sure we get cell layout changes
        if (cellLayoutChangedHandler == null) {
            cellLayoutChangedHandler = new CellLayoutChangedHandler(getContext(), this);
            cellLayoutChangedHandler.register();
        }

        // We need to reupdate each time
        removeAllViews();
        if (config != null) {

            // contentBinder is null when "bindings" is absent and then serves only header and
            // footer.
            JSONArray bindings = config.optJSONArray("bindings");
            contentBinder = null;
            if (bindings != null) {
                contentBinder = new ContentBinder(bindings);
            }

            // The emitter is built from the current content list, so it is recreated before the
            // item listeners that need it. Old subscriptions are dropped first to avoid
            // duplicates.
            unregisterItemEventListeners();
            unregisterEventListeners();
            createListEventEmitter();
            createAndRegisterItemEventListeners();
            createAndRegisterEventListeners();                        

            // Header/footer cells
            if (config != null) {
                // Missing keys give empty strings (or false or null), so an absent "detailaction"
                // means no click handling.
                itemBindingsBinding = ValueResolver.convertSourceFormat(config.optString("itembindingskey", "itembindings"));
                detailAction = config.optString("detailaction");
                detailParameter = config.optString("detailparameter");
                detailConfig = config.optString("detailconfig");
                detailConfirm = config.optString("detailconfirm");
                detailContent = config.optString("detailcontent");
                detailAffinity = config.optString("detailaffinity");
                forwardContent = config.optBoolean("forwardcontent");
                longPressAction = config.optJSONObject("longpressaction");

                badge = config.optJSONObject("itembadge");

                // createHeaderFooter adds the view itself. Header and footer are added before the
                // items, so the children are ordered header, footer, items.
                if (config.has("header")) {
                    header = createHeaderFooter("header");
                }
                if (config.has("footer")) {
                    footer = createHeaderFooter("footer");
                }
            }

            // -1 means no limit from the config.
            int itemLimit = config.optInt("itemlimit", -1);

            collectionCells = new ArrayList<>();

            // A fixed grid caps the item count. Example: rows 2, columns 3 turn itemlimit 10 or -1
            // into 6, while itemlimit 4 or 0 stays as it is.
            if (rows > 0 && columns > 0 && (((rows * columns) < itemLimit) || (itemLimit == -1))) {
                itemLimit = rows * columns;
            }

            if ((config != null) && (contentHelper.getContentList() != null) && (contentHelper.getContentList().size() > 0)) {

                // The unread handler is given the whole list, not only the items that will be
                // shown.
                updateUnreadCountItems(config, contentHelper.getContentList());
                // Clamp to the list size. Example: limit 6 with 4 items gives 4; -1 is never
                // greater than the size and is turned into the full size below.
                int itemLimit2 = itemLimit;
                if (itemLimit2 > contentHelper.getContentList().size()) {
                    itemLimit2 = contentHelper.getContentList().size();
                }
                final int limit;
                if (itemLimit2 == -1) {
                    limit = contentHelper.getContentList().size();
                } else {
                    limit = itemLimit2;
                }

                JSONObject layoutDefinition = config.optJSONObject("layout");
                // Without a layout no item cells are built. The header and footer are already
                // added, and the empty-message branch is skipped.
                if (layoutDefinition == null) {
                    // We have to have a layout
                    invalidate();
                    return;
                }

                // Null when the layout gives no "badgecell"; the default badge is then used.
                final String badgeCell = layoutDefinition.optString("badgecell", null);

                for (int index = 0; index < limit; index++) {
                    final Content itemContent = contentHelper.getContentList().get(index);
                    // The cell name is resolved against each item, so items can use different
                    // cells. Each name is registered with the handler, so a change to it rebuilds
                    // the collection.
                    String cellName = layoutDefinition.optString("cell");
                    cellName = ValueResolver.getValue(getContext(), cellName, itemContent);
                    cellLayoutChangedHandler.addCell(cellName);
                    final View cellView = UIBuilderFactory.getInstance(getContext()).createView(getContext(), this, cellName, R.layout.celldefault,
                            getItemBinder(itemContent), itemContent, null, index);

                    View tempView;
                    // Only a non-empty detail action makes the cell clickable.
                    if (!TextUtils.isEmpty(detailAction)) {
                        // Set details
                        final String clickParameter = ValueResolver.getValue(getContext(), detailParameter, itemContent);

                        // Captures the list present at build time for forwarding.
                        final ContentList contentList = contentHelper.getContentList();

                        // Trigger
                        cellView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Each detail string is resolved against this item. The title
                                // comes from the item binder's "title" value.
                                Builder builder = new Builder().setAffinity(getContext(), detailAffinity, itemContent).setContent(getContext(), detailContent, itemContent)
                                        .setConfirm(getContext(), detailConfirm, itemContent).setConfiguration(getContext(), detailConfig, itemContent)
                                        .setAction(getContext(), detailAction, itemContent).setParameter(clickParameter).setSelection(itemContent)
                                        .setTitle(getItemBinder(itemContent).valueForView(getContext(), "title", itemContent)).setOriginAffinity(originAffinity);

                                if (forwardContent) {
                                    builder.setContent(contentList);
                                }
                                builder.buildAndHandle(getContext());
                            }
                        });
                    }

                    // Returning true consumes the long press, so no click follows it.
                    if (longPressAction != null) {
                        cellView.setOnLongClickListener(new OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {
                                new Builder().fromJson(getContext(), longPressAction, itemContent).buildAndHandle(getContext());
                                return true;
                            }
                        });
                    }

                    if (badge != null) {
                        // There is a badge, let's wrap

                        FrameLayout badgeLayout = null;
                        CellBuilder cellBuilder = CellBuilderFactory.getInstance(getContext());
                        // A custom badge cell is tried only when named and creatable. Its root
                        // must be a FrameLayout because of the cast.
                        if (!TextUtils.isEmpty(badgeCell) && cellBuilder.canCreateCell(badgeCell)) {
                            // We have a a badge cell, create it
                            try {
                                badgeLayout = (FrameLayout) cellBuilder.createCell(getContext(), badgeCell, this);
                            } catch (NoCellConfigurationException e) {
                                // Fallback below
                                Log.i(TAG, "No cell configuration for badge", e);
                            } catch (InvalidCellConfigurationException e) {
                                // Fallback below
                                Log.i(TAG, "Invalid badge configuration", e);
                            }
                        }
                        // Fallback badge, inflated against this view without attaching it, then
                        // themed.
                        if (badgeLayout == null) {
                            // Fallback default badge
                            badgeLayout = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.grid_badge_wrapper, this, false);
                            BadgeHelper.theme(badgeLayout, ThemeBuilder.getInstance(getContext()));
                        }

                        // The wrapper takes over the cell's layout params, which must be
                        // MarginLayoutParams, so margins count for the wrapper in measure. The
                        // cell then fills the wrapper.
                        tempView = badgeLayout;

                        // Within it we should naturally put the cell we built!
                        tempView.setLayoutParams((MarginLayoutParams) cellView.getLayoutParams());
                        cellView.setLayoutParams(new MarginLayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.MATCH_PARENT));
                        // Index 0 puts the cell before any views already in the wrapper, so those
                        // are drawn over it.
                        badgeLayout.addView(cellView, 0);

                        // Theme the badge
                        updateBadge(tempView, itemContent);
                    } else {
                        tempView = cellView;
                    }

                    // On with the show
                    addView(tempView);

                    // The wrapper, not the inner cell, is what gets positioned.
                    collectionCells.add(tempView);
                }
            } else if (config != null) {
                // Check for empty message handling
                if (config.has("emptymessage")) {
                    TextView textView = new TextView(getContext());
                    textView.setId(R.id.emptymessage);
                    // Content for resolving the message is parsed from the inline string and stays
                    // null when there is none or it is not valid JSON.
                    JSONContent content = null;
                    try {
                        if (this.content != null) {
                            content = new JSONContent(this.content);
                        }
                    } catch (JSONException e) {
                        // We don't care, that's OK
                    }
                    final String emptyMessage = config.optString("emptymessage");
                    textView.setText(ValueResolver.getValue(getContext(), emptyMessage, content));

                    if (emptyMessage != null) {
                        try {
                            // If the message text parses as a JSON object, it also becomes the
                            // click action. The text shown is still the resolved string.
                            final JSONObject object = new JSONObject(emptyMessage);
                            if (object != null) {
                                textView.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        new Builder().fromJson(getContext(), object, null).setOriginAffinity(originAffinity).buildAndHandle(getContext());
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // It was not JSON, allow to continue as string        
                        }
                    }

                    // The message is held in collectionCells, so it is measured and placed as a
                    // single cell.
                    addView(textView);
                    collectionCells.add(textView);

                    // Perform theming
                    Theme theme = ThemeBuilder.getInstance(getContext());
                    new ThemeHelper(getContext(), theme, textView).themeTextView(R.id.emptymessage, "emptyMessage");
                }
            }

            // Try to guarantee layout
            invalidate();
        }
    }

    /**
     * Create header (or footer)
     * 
     * @param orientation The configuration key, "header" or "footer"
     * @return The created view.
     */
    private View createHeaderFooter(String orientation) {
        String cellName;

        // For a plain string value optJSONObject gives null, so the name comes from optString and
        // no action is added.
        JSONObject object = config.optJSONObject(orientation);
        if ((object != null) && object.has("cell")) {
            cellName = object.optString("cell");
            cellName = ValueResolver.getValue(getContext(), cellName, contentHelper.getContent());
        } else {
            cellName = config.optString(orientation);
            cellName = ValueResolver.getValue(getContext(), cellName, contentHelper.getContent());
        }

        // Registered so that a layout change for the header or footer cell also rebuilds the
        // collection.
        cellLayoutChangedHandler.addCell(cellName);

        // Header and footer bind against the whole content with contentBinder, not an item binder.
        final View result = UIBuilderFactory.getInstance(getContext()).createView(getContext(), this, cellName, R.layout.celldefault, contentBinder, contentHelper.getContent(),
                null);

        // Add action for header/footer, but only if it has an explicit action
        addHeaderFooterAction(result, object);

        addView(result);
        return result;
    }

    /**
     * Adds an OnClickListener to a header or footer if it has an action
     * 
     * @param header The header or footer view
     * @param object determining if the header has an action
     */
    private void addHeaderFooterAction(View header, final JSONObject object) {
        // Only objects with "action" get a click listener. The whole object goes to
        // Builder.fromJson.
        if ((object != null) && object.has("action")) {
            header.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Builder builder = new Builder().fromJson(getContext(), object, contentHelper.getContent());
                    if (forwardContent) {
                        builder.setContent(contentHelper.getContentList());
                    }
                    builder.buildAndHandle(getContext());
                }
            });
        }
    }

    private void updateUnreadCountItems(JSONObject source, ContentList contentList) {
        // Cleared first so only the current list is tracked.
        unreadCountHandler.clear();
        unreadCountHandler.addContentList(getContext(), source, contentList);
    }

    /**
     * Handles badge update/ refresh
     * 
     * @param badgeTemp Current badge
     * @param itemContent backing data
     */
    private void updateBadge(View badgeTemp, Content itemContent) {
        // Type, value and override are each resolved against the item before BadgeHelper applies
        // them.
        String type = badge.optString("type");
        type = ValueResolver.getValue(getContext(), type, itemContent);

        String value = badge.optString("value");
        value = ValueResolver.getValue(getContext(), value, itemContent);

        String override = badge.optString("override");
        override = ValueResolver.getValue(getContext(), override, itemContent);

        BadgeType badgeType = BadgeType.resolve(type);

        BadgeHelper.update(badgeTemp, badgeType, value, override);
    }

    /**
     * Unregisters event listeners
     */
    private void unregisterEventListeners() {
        // Each handler is tried on its own, so one failure does not stop the rest.
        Iterator it = eventListeners.iterator();
        while (it.hasNext()) {
            EventHandler handler = (EventHandler) it.next();
            try {
                getEventBus().unsubscribe(handler);
                it.remove();
            } catch (EventBusNotFoundException e) {
                Log.e(TAG, "", e);
            }
        }
    }

    /**
     * Unregisters item event listeners.
     */
    private void unregisterItemEventListeners() {
        // Clean up
        try {
            // One try covers the loop, so the first failure stops it and leaves the remaining
            // handlers in the list.
            Iterator it = listEventHandlers.iterator();
            while (it.hasNext()) {
                ListEventHandler handler = (ListEventHandler) it.next();
                getEventBus().unsubscribe(handler);
                it.remove();
            }
        } catch (EventBusNotFoundException e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Emit events when content list changes.
     */
    private void createListEventEmitter() {
        try {
            // The emitter is named by the view's tag, which must be a String.
            Object tag = getTag();
            if (tag instanceof String) {
                String tagName = (String) tag;
                listEventEmitter = new BaseListEventEmitter(getContext(), tagName, contentHelper.getContentList());
            } else {
                Log.e(TAG, "TAG not a String:" + tag);
                listEventEmitter = null;
            }
        } catch (JSONException e) {
            Log.e(TAG, "Can not read content, no collection event", e);
            listEventEmitter = null;
        }
    }

    /**
     * Each entry is created on its own: a bad entry is logged and skipped, and a malformed array
     * logs once.
     */
    private void createAndRegisterEventListeners() {
        if ((config == null) || !config.has("eventlisteners")) {
            return;
        }
        try {
            JSONArray listeners = config.getJSONArray("eventlisteners");
            for (int i = 0; i < listeners.length(); i++) {
                try {
                    EventHandler handler = EventHandler.create(getContext(), listeners.getJSONObject(i), contentHelper.getContent());
                    getEventBus().subscribe(handler, handler.topic);
                    eventListeners.add(handler);
                } catch (JSONException e) {
                    Log.e(TAG, "Could not create event listener", e);
                } catch (EventBusNotFoundException e) {
                    Log.e(TAG, "", e);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Invalid eventlisteners configuration", e);
        }
    }

    private void createAndRegisterItemEventListeners() {
        // Relies on createListEventEmitter having run; in onAttachedToWindow the emitter from the
        // last updateCells is reused.
        if (listEventEmitter == null) {
            // No list event emitter, nothing to listen to
            return;
        }
        try {
            if ((config == null) || !config.has("itemeventlisteners")) {
                return;
            }
            try {
                // Unlike config event listeners, one bad entry ends the loop, and handlers already
                // subscribed stay in the list.
                JSONArray listeners = config.getJSONArray("itemeventlisteners");
                for (int i = 0; i < listeners.length(); i++) {
                    ListEventHandler handler = ListEventHandler.create(getContext(), listeners.getJSONObject(i), contentHelper.getContentList(), listEventEmitter);
                    getEventBus().subscribe(handler, handler.topic);
                    listEventHandlers.add(handler);
                }
            } catch (JSONException e) {
                Log.e(TAG, "Invalid eventlisteners configuration", e);
            }
        } catch (EventBusNotFoundException e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * The view must be created with a Context that implements EventBusProvider; otherwise every
     * subscribe and unsubscribe only logs an error.
     */
    private EventBus getEventBus() throws EventBusNotFoundException {
        if (getContext() instanceof EventBusProvider) {
            return ((EventBusProvider) getContext()).getEventBus();
        } else {
            throw new EventBusNotFoundException("Context not EventBusProvider in collectionview");
        }
    }

    /**
     * Get the content binder for an item. We may use a sub set.
     * 
     * @param item The item content to fetch for
     * @return A binder for this item.
     */
    final ContentBinder getItemBinder(Content item) {
        // The key is resolved per item and used as a path into the config through JSONUtil.
        // Example: the default source resolves to a key such as "itembindings", and its array is
        // built once and cached. An empty key or a missing array gives the DUMMY binder, which is
        // not cached, so the lookup repeats for each item.
        String itemBindingsKey = ValueResolver.getValue(getContext(), itemBindingsBinding, item);

        ContentBinder binder;
        if (TextUtils.isEmpty(itemBindingsKey)) {
            Log.w(TAG, "No item bindings key for item " + item);
            binder = ContentBinder.DUMMY;
        } else {
            binder = (ContentBinder) itemBinders.get(itemBindingsKey);

            if (binder == null) {
                JSONArray jsonBindings = JSONUtil.getJSONArray(config, itemBindingsKey);
                if (jsonBindings == null) {
                    Log.w(TAG, "No item bindings for item " + item);
                    binder = ContentBinder.DUMMY;
                } else {
                    binder = new ContentBinder(jsonBindings);
                    // Captures originAffinity now; the cached binder does not follow later
                    // changes.
                    binder.setOriginAffinity(originAffinity);
                    itemBinders.put(itemBindingsKey, binder);
                }
            }
        }
        return binder;
    }

    private void updateConfiguration() {
        JSONObject data = null;
        DataProvider dp = new DataProvider(getContext(), group);
        try {
            // On either error data stays null, config becomes null, and updateCells then only
            // removes the views.
            String jsonString = dp.getString(configResource);
            data = new JSONObject(jsonString);
        } catch (IOException e) {
            Log.e(TAG, "Could not get hold of resource", e);
        } catch (JSONException e) {
            Log.e(TAG, "Could not get valid JSON configuration", e);
        }

        // Dropped so that updateCells makes a new handler that watches only the cells of the new
        // configuration.
        if (cellLayoutChangedHandler != null) {
            cellLayoutChangedHandler.unregister();
            cellLayoutChangedHandler = null;
        }

        this.config = data;
        itemBinders.clear();

        // Called on every reload.
        unreadCountHandler.register(getContext());

        updateContentProvider();
        
        updateContent();
        updateCells();
    }
    
    private void updateContentProvider() {
        // The first call always creates a provider, because the type is still null. The old
        // provider forgets this view before the new one registers it.
        if ((contentProviderType == null) || !contentProviderType.equals(ConfigUtil.contentProviderType(config))) {
            // We need to switch content type
            if (contentProvider != null) {
                contentProvider.forget();
                contentProvider = null;
            }
            
            contentProviderType = ConfigUtil.contentProviderType(config);
            contentProvider = ContentProviderFactory.createProvider(getContext(), contentProviderType);
            contentProvider.register(this);
        }        
    }

    @Override
    public void onCellLayoutChanged() {
        // A change in any watched cell layout rebuilds every cell.
        updateCells();
    }

    /**
     * Measures the header and footer, gives each cell a size limit, and places the cells through
     * ViewData. It then turns line indices into pixel offsets, adds up the size with header,
     * footer and padding, and applies resolveSize.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Collect the data we depend on
        final int itemCount;
        if (collectionCells != null) {
            itemCount = collectionCells.size();
        } else {
            itemCount = 0;
        }

        // The size may be restricted by exact mode
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Header and footer heights include their vertical margins plus horizontalspacing as the
        // gap to the items; widths include horizontal margins.
        int calculatedHeaderWidth = 0;
        int calculatedHeaderHeight = 0;

        // Calculate for header (if any)
        if ((header != null) && (header.getVisibility() == View.VISIBLE)) {
            ViewGroup.LayoutParams lp = header.getLayoutParams();

            int extraVerticalSpace = 0;
            int extraHorizontalSpace = 0;
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                final ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) lp;
                extraVerticalSpace = margin.bottomMargin + margin.topMargin;
                extraHorizontalSpace = margin.leftMargin + margin.rightMargin;
                // The header is measured against the full parent specs, with nothing counted as
                // used.
                measureChildWithMargins(header, widthMeasureSpec, 0, heightMeasureSpec, 0);
            } else {
                measureChild(header, widthMeasureSpec, heightMeasureSpec);
            }

            calculatedHeaderHeight = extraVerticalSpace + header.getMeasuredHeight() + horizontalspacing;
            calculatedHeaderWidth = extraHorizontalSpace + header.getMeasuredWidth();
        }

        // Calculate for footer (if any)
        int calculatedFooterWidth = 0;
        int calculatedFooterHeight = 0;
        if ((footer != null) && (footer.getVisibility() == View.VISIBLE)) {
            ViewGroup.LayoutParams lp = footer.getLayoutParams();

            int extraVerticalSpace = 0;
            int extraHorizontalSpace = 0;
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                final ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) lp;
                extraVerticalSpace = margin.bottomMargin + margin.topMargin;
                extraHorizontalSpace = margin.leftMargin + margin.rightMargin;

                measureChildWithMargins(footer, widthMeasureSpec, 0, heightMeasureSpec, 0);
            } else {
                measureChild(footer, widthMeasureSpec, heightMeasureSpec);
            }

            calculatedFooterHeight = extraVerticalSpace + footer.getMeasuredHeight() + horizontalspacing;
            calculatedFooterWidth = extraHorizontalSpace + footer.getMeasuredWidth();
        }

        final int calculatedWidthLimit;
        // Update cell positions and aggregate sizes as we go
        if ((widthMode == MeasureSpec.AT_MOST) || (widthMode == MeasureSpec.EXACTLY)) {
            // Each cell is limited to its share of the parent width
            if (columns > 0) {                                
                // Example: width 330, 3 columns, spacing 15, no padding gives (330-30)/3 = 100.
                // With left plus right padding 12, ceil(2*12/3) = 8 is added, giving 108.
                calculatedWidthLimit = (parentWidth - verticalspacing * (columns - 1)) / columns
                        + (int) Math.ceil((double) (columns - 1) * (getPaddingLeft() + getPaddingRight()) / columns);
            } else {
                calculatedWidthLimit = parentWidth;
            }
        } else {
            // With UNSPECIFIED width, the flow bound also becomes MAX_VALUE, so rows never wrap on
            // width.
            calculatedWidthLimit = Integer.MAX_VALUE;
            parentWidth = Integer.MAX_VALUE;
        }
        
        final int calculatedHeightLimit;
        if ((heightMode == MeasureSpec.AT_MOST) || (heightMode == MeasureSpec.EXACTLY)) {
            if (rows > 0) {
                // Example: height 410, 2 rows, spacing 10 gives 200 per row. Header and footer are
                // subtracted only when rows are not set.
                calculatedHeightLimit = (parentHeight - horizontalspacing * (rows - 1)) / rows;
            } else {
                calculatedHeightLimit = parentHeight - calculatedHeaderHeight - calculatedFooterHeight;
            }
        } else {
            calculatedHeightLimit = parentHeight = Integer.MAX_VALUE;
        }

        // For the last line height/width
        positions = new Point[itemCount];

        // Orientation 0: rows size the collinear ends and columns the orthogonal ends; orientation
        // 1 swaps them. With only one of rows or columns set, the per-line array for that count
        // drives placement.
        ViewData currentData = new ViewData();
        // Row heights and column widths are used only in the cases where one of rows or columns is
        // set.
        int[] currentRowHeights = new int[0];
        if (rows > 0) {
            currentRowHeights = new int[rows];
            if (orientation == 0) {
                currentData.setCollinearLineEnds(rows);                
            } else {
                currentData.setOrthogonalLineEnds(rows);
            }
        }
        
        int[] currentColumnWidths = new int[0];
        if (columns > 0) {
            currentColumnWidths = new int[columns];
            if (orientation == 1) {
                currentData.setCollinearLineEnds(columns);
            } else {
                currentData.setOrthogonalLineEnds(columns);
            }
        }

        // If measuring the cells fails, the parent sizes are used
        int totalHeight = parentHeight;
        int totalWidth = parentWidth;
        // Any IndexOutOfBoundsException in placement is caught below. Before the summing phase
        // starts, the totals keep the parent sizes.
        try {
            for (int viewIndex = 0; viewIndex < itemCount; viewIndex++) {
                final View child = collectionCells.get(viewIndex);

                // Measure with margins
                int marginHorizontal = 0;
                int marginVertical = 0;
                // Each cell is measured against its share and the parent's mode.
                int widthSpec = MeasureSpec.makeMeasureSpec(calculatedWidthLimit, widthMode);
                int heightSpec = MeasureSpec.makeMeasureSpec(calculatedHeightLimit, heightMode);

                ViewGroup.LayoutParams lp = child.getLayoutParams();
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    final ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) lp;
                    marginHorizontal = margin.leftMargin + margin.rightMargin;
                    marginVertical = margin.bottomMargin + margin.topMargin;
                    // measureChildWithMargins also subtracts this view's padding and the child's
                    // margins from the spec.
                    measureChildWithMargins(child, widthSpec, 0, heightSpec, 0);
                } else {
                    measureChild(child, widthSpec, heightSpec);
                }

                // The below code uses measures with margins 
                if (orientation == 0) {
                    if (rows > 0) {
                        if (columns > 0) {
                            // Special case, switches roles
                            currentData.setCollinearLineEndIfLarger(currentData.currentRow, child.getMeasuredHeight() + marginVertical);
                            currentData.setOrthogonalLineEndIfLarger(currentData.currentColumn, child.getMeasuredWidth() + marginHorizontal);
                            currentData.currentColumn++;
                            if (currentData.currentColumn >= columns) {
                                currentData.currentColumn = 0;
                                currentData.currentRow++;
                            }
                        } else {
                            // Assume each column has width when spreading out             
                            orthogonalSetCollinearFree(child.getMeasuredHeight() + marginVertical, child.getMeasuredWidth() + marginHorizontal, currentData, verticalspacing,
                                    parentWidth);

                            // Rows only: items flow along a row until parentWidth is passed, then
                            // wrap. The point holds pixel x and a row index, and the row index is
                            // turned into y later.
                            if (currentData.orthogonalCurrent <= rows) {
                                if (currentRowHeights[currentData.orthogonalCurrent] < child.getMeasuredHeight() + marginVertical) {
                                    currentRowHeights[currentData.orthogonalCurrent] = child.getMeasuredHeight() + marginVertical;
                                }

                                positions[viewIndex] = new Point(currentData.collinearCurrent, currentData.orthogonalCurrent);
                            } else {
                                // We might overflow the rows
                                positions[viewIndex] = new Point(-1, -1);
                            }
                        }
                    } else {
                        // Columns only: each item goes to the column that ends highest (masonry).
                        // The point holds a column index and pixel y.
                        if (columns > 0) {
                            // We start from the beginning            
                            orthogonalFreeCollinearSet(child.getMeasuredHeight() + marginVertical, currentData, horizontalspacing);
                            if (currentColumnWidths[currentData.collinearCurrent] < child.getMeasuredWidth() + marginHorizontal) {
                                currentColumnWidths[currentData.collinearCurrent] = child.getMeasuredWidth() + marginHorizontal;
                            }

                            positions[viewIndex] = new Point(currentData.collinearCurrent, currentData.orthogonalCurrent);
                        } else {
                            // Neither rows nor columns are set
                            Log.e(TAG, "This case should not occur, something may appear in the future");
                        }
                    }
                } else {
                    // Grid, column first: currentRow advances before currentColumn. Here the
                    // orthogonal ends hold row heights and the collinear ends hold column widths.
                    if (columns > 0) {
                        if (rows > 0) {

                            // Special case, switches roles
                            currentData.setOrthogonalLineEndIfLarger(currentData.currentRow, child.getMeasuredHeight() + marginVertical);
                            currentData.setCollinearLineEndIfLarger(currentData.currentColumn, child.getMeasuredWidth() + marginHorizontal);
                            currentData.currentRow++;
                            if (currentData.currentRow >= rows) {
                                currentData.currentRow = 0;
                                currentData.currentColumn++;
                            }
                        } else {
                            // Assume each column has width when spreading out

                            orthogonalSetCollinearFree(child.getMeasuredWidth() + marginHorizontal, child.getMeasuredHeight() + marginVertical, currentData, horizontalspacing,
                                    parentHeight);

                            // Columns only: items flow down a column bounded by parentHeight. The
                            // point holds a column index and pixel y.
                            if (currentData.orthogonalCurrent <= columns) {
                                if (currentColumnWidths[currentData.orthogonalCurrent] < child.getMeasuredWidth() + marginHorizontal) {
                                    currentColumnWidths[currentData.orthogonalCurrent] = child.getMeasuredWidth() + marginHorizontal;
                                }

                                positions[viewIndex] = new Point(currentData.orthogonalCurrent, currentData.collinearCurrent);
                            } else {
                                // We might overflow the rows
                                positions[viewIndex] = new Point(-1, -1);
                            }
                        }
                    } else {
                        // Rows only: each item goes to the row that ends leftmost. The point holds
                        // pixel x and a row index.
                        if (rows > 0) {
                            // We start from the beginning

                            orthogonalFreeCollinearSet(child.getMeasuredWidth() + marginHorizontal, currentData, verticalspacing);
                            if (currentRowHeights[currentData.collinearCurrent] < child.getMeasuredHeight() + marginVertical) {
                                currentRowHeights[currentData.collinearCurrent] = child.getMeasuredHeight() + marginVertical;
                            }

                            positions[viewIndex] = new Point(currentData.orthogonalCurrent, currentData.collinearCurrent);
                        } else {
                            // Neither rows nor columns are set
                            Log.e(TAG, "This case should not occur, something may appear in the future");
                        }
                    }
                }
            }

            // Setup the layout and sum the sizes
            totalHeight = 0;
            totalWidth = 0;
            // Example: row heights [50, 60] with spacing 10 give row offsets [0, 60] and a total
            // of 130, trailing spacing included. Columns are summed the same way with
            // verticalspacing.
            if ((rows > 0) && (columns > 0)) {
                final int[] currentRowPositions = new int[rows];
                int lastTotal = 0;
                for (int i = 0; i < rows; i++) {
                    currentRowPositions[i] = lastTotal;
                    if (orientation == 0) {
                        // Horizontal
                        lastTotal = lastTotal + currentData.getCollinearLineEnd(i) + horizontalspacing;
                    } else {
                        // Vertical
                        lastTotal = lastTotal + currentData.getOrthogonalLineEnd(i) + horizontalspacing;
                    }
                }
                totalHeight = lastTotal;

                final int[] currentColumnPositions = new int[columns];
                lastTotal = 0;
                for (int i = 0; i < columns; i++) {
                    currentColumnPositions[i] = lastTotal;
                    if (orientation == 0) {
                        // Horizontal
                        lastTotal = lastTotal + currentData.getOrthogonalLineEnd(i) + verticalspacing;
                    } else {
                        // Vertical
                        lastTotal = lastTotal + currentData.getCollinearLineEnd(i) + verticalspacing;
                    }
                }
                totalWidth = lastTotal;

                // The counters walk the cells in the same order as the first pass, so each cell
                // gets the offsets of its own row and column.
                currentData.currentColumn = 0;
                currentData.currentRow = 0;

                for (int i = 0; i < itemCount; i++) {
                    // Position evenly each cell
                    positions[i] = new Point(currentColumnPositions[currentData.currentColumn], currentRowPositions[currentData.currentRow]);
                    if (orientation == 0) {
                        // Horizontal
                        currentData.currentColumn++;
                        if (currentData.currentColumn >= columns) {
                            currentData.currentColumn = 0;
                            currentData.currentRow++;
                        }
                    } else {
                        // Vertical
                        currentData.currentRow++;
                        if (currentData.currentRow >= rows) {
                            currentData.currentRow = 0;
                            currentData.currentColumn++;
                        }
                    }

                    // Check total width and height                
                    if (positions[i].y + collectionCells.get(i).getMeasuredHeight() > totalHeight) {
                        totalHeight = positions[i].y + collectionCells.get(i).getMeasuredHeight();
                    }
                    if (positions[i].x + collectionCells.get(i).getMeasuredWidth() > totalWidth) {
                        totalWidth = positions[i].x + collectionCells.get(i).getMeasuredWidth();
                    }
                }
            } else if (rows > 0) {

                // Rows that got no item have zero height and add no space. Each stored row index
                // is then replaced by its y offset.
                final int[] currentRowPositions = new int[rows];
                int lastTotal = 0;
                for (int i = 0; i < rows; i++) {
                    currentRowPositions[i] = lastTotal;
                    // We have set cols to be all free when there is a width, thus we can safely use the cell
                    // height
                    if (currentRowHeights[i] != 0) {
                        lastTotal = lastTotal + currentRowHeights[i] + horizontalspacing;
                    }
                }
                totalHeight = lastTotal;

                for (int i = 0; i < itemCount; i++) {
                    // Items marked (-1, -1) are skipped. Since x is already in pixels, the width
                    // is the furthest right edge.
                    if ((positions[i].x != -1) && (positions[i].y != -1)) {
                        positions[i].y = currentRowPositions[positions[i].y];

                        // Check total width                
                        if (positions[i].x + collectionCells.get(i).getMeasuredWidth() > totalWidth) {
                            totalWidth = positions[i].x + collectionCells.get(i).getMeasuredWidth();
                        }
                    }
                }
            } else if (columns > 0) {

                // Same as the rows case, with column indices turned into x offsets.
                final int[] currentColumnPositions = new int[columns];
                int lastTotal = 0;
                for (int i = 0; i < columns; i++) {
                    currentColumnPositions[i] = lastTotal;
                    if (currentColumnWidths[i] != 0) {
                        lastTotal = lastTotal + currentColumnWidths[i] + verticalspacing;
                    }
                }
                totalWidth = lastTotal;

                currentData.currentColumn = 0;
                currentData.currentRow = 0;
                for (int i = 0; i < itemCount; i++) {
                    if ((positions[i].x != -1) && (positions[i].y != -1)) {
                        positions[i].x = currentColumnPositions[positions[i].x];

                        // Check total height                
                        if (positions[i].y + collectionCells.get(i).getMeasuredHeight() > totalHeight) {
                            totalHeight = positions[i].y + collectionCells.get(i).getMeasuredHeight();
                        }
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "This should not happen, error in algorithm or wrong number of views", e);
        }

        // Take list height, header and footer heights into account
        int totalContentHeight = calculatedHeaderHeight + calculatedFooterHeight + getPaddingTop() + getPaddingBottom() + totalHeight;

        // Take header and footer widths into account
        if ((header != null) && (totalWidth < calculatedHeaderWidth)) {
            // The total width is at least the header or footer width.
            totalWidth = calculatedHeaderWidth;
        }

        if ((footer != null) && (totalWidth < calculatedFooterWidth)) {
            totalWidth = calculatedFooterWidth;
        }

        // Take list width into account        
        int totalContentWidth = totalWidth + getPaddingLeft() + getPaddingRight();

        // Perform this last to get it right
        setMeasuredDimension(resolveSize(totalContentWidth, widthMeasureSpec), resolveSize(totalContentHeight, heightMeasureSpec));
    }

    /**
     * Places cells at their measured positions, offset by padding and by the header block. The
     * footer goes below the lowest cell actually placed.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Margins support
        int sx = getPaddingLeft();
        int sy = getPaddingTop();

        if (header != null) {
            ViewGroup.LayoutParams lp = header.getLayoutParams();
            int hLeft = sx;
            int hTop = sy;
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                final ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) lp;
                hLeft += margin.leftMargin;
                hTop += margin.topMargin;
                sy += margin.topMargin + margin.bottomMargin;
            }

            int hRight = hLeft + header.getMeasuredWidth();
            int hBottom = hTop + header.getMeasuredHeight();

            // Moves the item origin down by the header's margins, height and spacing, the same
            // amount onMeasure counted.
            sy += header.getMeasuredHeight() + horizontalspacing;
            header.layout(hLeft, hTop, hRight, hBottom);
        }

        final int itemCount = (collectionCells != null) ? collectionCells.size() : 0;
        int maxTotalHeight = sy;
        // The positions length also bounds the loop in case the cells changed after the last
        // measure.
        for (int i = 0; i < itemCount && i < positions.length; i++) {
            final View child = collectionCells.get(i);
            // If we did not have space to actually put this, it should be hidden
            if ((positions[i] != null) && (positions[i].x != -1) && (positions[i].y != -1)) {

                int cLeft = sx + positions[i].x;
                int cTop = sy + positions[i].y;
                // Holds the bottom margin, so the lowest edge used for the footer includes it.
                int cBottom = 0;

                ViewGroup.LayoutParams lp = child.getLayoutParams();
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    final ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) lp;
                    cLeft += margin.leftMargin;
                    cTop += margin.topMargin;
                    cBottom = margin.bottomMargin;
                }

                int cRight = cLeft + child.getMeasuredWidth();
                int cBottom_ = cTop + child.getMeasuredHeight();

                child.layout(cLeft, cTop, cRight, cBottom_);

                // Tracks the lowest bottom edge among placed cells; it starts at the item origin.
                if (maxTotalHeight < (cBottom_ + cBottom)) {
                    maxTotalHeight = cBottom_ + cBottom;
                }
            } else {
                child.setVisibility(View.GONE);
            }
        }

        if (footer != null) {
            // The footer is placed from where the cells actually end, not from the measured total,
            // plus spacing.
            sy = maxTotalHeight + horizontalspacing;
            ViewGroup.LayoutParams lp = footer.getLayoutParams();
            int fLeft = sx;
            int fTop = sy;
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                final ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) lp;
                fLeft += margin.leftMargin;
                fTop += margin.topMargin;
            }

            int fRight = fLeft + footer.getMeasuredWidth();
            int fBottom = fTop + footer.getMeasuredHeight();

            footer.layout(fLeft, fTop, fRight, fBottom);
        }

    }

    /**
     * A key equal to this view's group means the configuration resource changed and is re-read.
     * Any other key, including an empty or null one, reloads only content and cells.
     */
    @Override
    public void onGroupChanged(String key) {
        // We need to see what on changes we have
        if (!TextUtils.isEmpty(key) && key.equals(group)) {
            // Configuration changed
            updateConfiguration();
        } else {
            // Try to update items
            updateContent();
            updateCells();
        }
    }
}
