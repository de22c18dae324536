/*
 * Displays a content list in a ListView with a sticky section header laid over it. reloadContent
 * builds a ListListAdapter from the fragment's own content list or, lacking one, from the opener
 * action's selection. It may wrap that adapter for animation and filtering, then restores the
 * saved scroll position and scrolls to any boundary marker. Reloads come from view creation, group
 * changes, cell layout changes and a deferred request picked up in onResume, while unread-count
 * changes first try a plain notifyDataSetChanged. The sticky header follows onScroll until the
 * first parallax position callback, after which only that callback drives it; both change handlers
 * are registered in onCreateView and unregistered in onDestroyView.
 */
package se.lanteno.dynapp.view;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.Set;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.FilterableListAdapterWrapper;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.ThemeHelper;
import se.lanteno.dynapp.UI;
import se.lanteno.dynapp.UnreadCountHandler;
import se.lanteno.dynapp.binder.ValueResolver;
import se.lanteno.dynapp.cell.dynamic.CellLayoutChangedHandler;
import se.lanteno.dynapp.cell.dynamic.CellLayoutChangedHandler.OnCellLayoutChangedListener;
import se.lanteno.dynapp.content.ContentList;
import se.lanteno.dynapp.content.JSONContent;
import se.lanteno.dynapp.content.NoValueException;
import se.lanteno.dynapp.parallax.ContentPositionChangedListener;
import se.lanteno.dynapp.parallax.ParallaxListView;
import se.lanteno.dynapp.util.ConfigUtil;
import se.lanteno.dynapp.util.UIUtil;

public class ListFragment extends DynappBaseListFragment implements AbsListView.OnScrollListener, CellLayoutChangedHandler.OnCellLayoutChangedListener, ContentPositionChangedListener {

    private static final String TAG = ListFragment.class.getSimpleName();

    /**
     * Set when reloadContent runs with no attached activity; onResume performs the postponed
     * reload and clears it.
     */
    private boolean needsReload;
    /**
     * Selection carried by the opening action, used by getContentList as the item source when no
     * content list is configured.
     */
    private JSONObject selection;
    private CellLayoutChangedHandler cellLayoutChangedHandler;
    private TextView emptyView;
    private ListView list;
    /**
     * createHeader can replace this with a freshly built view at the same position in its parent,
     * so the current header is only reachable through this field.
     */
    private SectionHeaderView stickyHeader;
    /**
     * Turns true on the first verticalPositionChanged call and is never reset, after which
     * onScroll only records the first visible item.
     */
    private boolean usingParallaxUpdating = false;

    /**
     * Both callbacks refresh the whole list rather than just the affected keys or item.
     */
    private UnreadCountHandler unreadCountHandler = new UnreadCountHandler() {

        @Override
        public void countChanged(Set keys) {

            reload();
        }

        @Override
        public void itemStateChanged(String key) {

            reload();
        }

        private void reload() {

            // A BaseAdapter can redraw its rows from the data it already holds; any other adapter
            // gets a full rebuild through reloadContent.
            ListAdapter adapter = getAbsListView().getAdapter();
            if (adapter instanceof BaseAdapter) {
                BaseAdapter bAdapter = (BaseAdapter)adapter;
                bAdapter.notifyDataSetChanged();
            }
            else {
                reloadContent(); // fall back option
            }
        }
    };

    @Override
    public void onCellLayoutChanged() {

        reloadContent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Action action = getDynappAction();
        selection = action.getSelectionAsJSONObject();

        // Created once per fragment with this as listener, so a change in any tracked cell layout
        // calls onCellLayoutChanged and reloads; registering and unregistering follow the view
        // lifecycle instead.
        cellLayoutChangedHandler = new CellLayoutChangedHandler(getActivity(), this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registrations made in onCreateView, keeping them paired with the view's
        // lifetime.
        unreadCountHandler.unregister(getActivity());
        cellLayoutChangedHandler.unregister();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        ViewGroup content = (ViewGroup) view.findViewById(R.id.content);
        // With attachToRoot true, inflate returns the content group itself, so the lookups below
        // search the whole content area.
        View listContainer = inflater.inflate(R.layout.list, content, true);

        stickyHeader = (SectionHeaderView) listContainer.findViewById(R.id.stickyheader);
        list = (ListView) listContainer.findViewById(android.R.id.list);
        emptyView = (TextView) listContainer.findViewById(android.R.id.empty);
        
        // Scroll callbacks are what keep firstVisibleItem and the sticky header current.
        list.setOnScrollListener(this);

        theme(listContainer);

        // Registered before the first reload, because reloadContent fills both handlers with the
        // current items and cells.
        unreadCountHandler.register(getActivity());
        cellLayoutChangedHandler.register();

        reloadContent();
        return addHeaderAndFooter(view);
    }

    private void theme(View listContainer) {
        
        ThemeHelper helper = new ThemeHelper(getActivity(), getTheme(), listContainer);
        helper.themeTextView(android.R.id.empty, "emptyMessage");
    }

    @Override
    public void onResume() {
        
        super.onResume();
        
        // Picks up a reload that was requested while the fragment had no activity.
        if (needsReload) {
            reloadContent();
            needsReload = false;
        }
    }

    /**
     * Rebuilds the adapter from scratch on every call; also reached from the unread-count
     * fallback, group changes and cell layout changes.
     */
    final void reloadContent() {

        // Every later step needs a Context, so the work is postponed until onResume.
        if (getActivity() == null) {
            needsReload = true;
            return;
        }

        if (getConfiguration() != null) {
            // The emptymessage setting may hold a binding, resolved against the fragment's content
            // object before it is shown for a list with no rows.
            emptyView.setText(ValueResolver.getValue(getActivity(), getConfiguration().optString("emptymessage"), getContentObject()));
            list.setEmptyView(emptyView);
        }

        JSONObject layoutConfig = getLayoutConfiguration();
        // Captured before setAdapter resets the scroll position, and restored only after the new
        // adapter and listeners are in place.
        Parcelable listViewState = list.onSaveInstanceState(); // Will be used to scroll to right position
        ContentList contentList = getContentList();

        // Track the cells in use so that layout changes trigger a reload
        cellLayoutChangedHandler.addAllCells(ConfigUtil.getAllUsedCells(getActivity(), contentList, layoutConfig, "cell"));
        // Alternate and badge cells are tracked too, since rows may be built from either.
        cellLayoutChangedHandler.addAllCells(ConfigUtil.getAllUsedCells(getActivity(), contentList, layoutConfig, "cellalternate"));
        cellLayoutChangedHandler.addAllCells(ConfigUtil.getAllUsedCells(getActivity(), contentList, layoutConfig, "badgecell"));

        final ListListAdapter adapter = new ListListAdapter(getActivity(), getConfiguration(), contentList, getOriginAffinity());
        // addAnimation may hand back the same adapter or an animating wrapper around it.
        BaseAdapter bAdapter = UIUtil.addAnimation(adapter, getConfigString("animation"), list);
        
        ListAdapter filterableAdapter;
        // A non-filterable animation wrapper is wrapped again so filtering still reaches the
        // ListListAdapter; the plain adapter or a filterable wrapper is set as it is.
        if (bAdapter != adapter && !(bAdapter instanceof Filterable)) {
            filterableAdapter = new FilterableListAdapterWrapper(bAdapter, adapter);
        }
        else {
            filterableAdapter = bAdapter;
        }

        list.setAdapter(filterableAdapter);
        updateSearchView(list);
        updateUnreadCountItems(contentList);

        // Click handling stays with the inner ListListAdapter, whatever wrapper was set on the
        // list.
        list.setOnItemClickListener(adapter);
        list.setOnItemLongClickListener(adapter);
        list.onRestoreInstanceState(listViewState);
        
        // -1 means there is no boundary marker; scrolling after the state restore lets the marker
        // position win over the old scroll offset.
        int indexPath = adapter.getBoundaryMarkerPosition();
        if (indexPath != -1) {
            // Scroll to boundary marker
            UI.scrollToPosition(list, indexPath);
        }

        configureTableSeparators(list);
    }

    private void updateUnreadCountItems(ContentList pageContent) {

        // Cleared first so keys from the previous content stop triggering reloads.
        unreadCountHandler.clear();
        unreadCountHandler.addContentList(getActivity(), getConfiguration(), pageContent);
    }

    /**
     * Gets the list of items. If an content is explicitly specified
     * that is always returned. Otherwise the selection from opener action
     * is used.
     */
    @Override
    public ContentList getContentList() {

        ContentList contentList = super.getContentList();

        if (contentList == null) {
            if (selection == null) {
                contentList = null;
            }
            else {
                JSONContent jc = new JSONContent(selection);
                try {
                    // Items are read from the selection under the item content key; a missing key
                    // is logged and yields null.
                    contentList = jc.getObjects(getItemContentKey());
                } catch (NoValueException ex) {
                    Log.w(TAG, "Could not find values", ex);
                    contentList = null;
                }
            }
        }
        return contentList;
    }

    /**
     * Reloads the list content.
     */
    @Override
    public void onGroupChanged(String selection) {

        super.onGroupChanged(selection);
        reloadContent();
    }

    @Override
    protected AbsListView getAbsListView() {

        return list;
    }

    /**
     * @return header text or empty string if no previous header
     */
    private String getPreviousSectionHeaderText(ListListAdapter adapter, int position) {

        Object item;
        // Walks backward from position itself down to 0 and returns the first view-type-0 row
        // whose item is a String; with headers at 0 and 5, position 7 checks 7 and 6, then returns
        // the header at 5. Header rows whose item is not a String are passed over.
        for (int i=position; i>=0; i--) {
            // View type 0 is a section header
            if (adapter.getItemViewType(i)==0) {
                item = adapter.getItem(i);
                if (item instanceof String) {
                    return (String) item;
                }
            }
        }

        return "";
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Called if ParallaxListView.
     */
    @Override
    public void verticalPositionChanged(int top) {
        // The flag is set after the update, so from here on onScroll leaves header updates to this
        // callback.
        updateStickyHeader();
        usingParallaxUpdating = true;
    }

    /**
     * Adapter position of the first visible row, as last reported by onScroll.
     */
    private int firstVisibleItem = 0;

    /**
     * Chooses the sticky header's title and vertical offset from the rows at the top of the list:
     * a header row at the top gives its own title, a header in the second row pushes the sticky
     * header up, and any other row takes the nearest header above. Returns at once if the list's
     * adapter is not itself a ListListAdapter, such as an animation or filter wrapper, or if it
     * has no rows.
     */
    private void updateStickyHeader() {

        if (!(list.getAdapter() instanceof ListListAdapter) || list.getAdapter().getCount()==0) {
            return;
        }

        int parallaxHack;
        // A ParallaxListView moves the list itself, so its Y position is the base offset for the
        // header.
        if (list instanceof ParallaxListView) {
            parallaxHack = (int) list.getY();
        }
        else {
            parallaxHack = 0;
        }

        ListListAdapter adapter = (ListListAdapter) list.getAdapter();
        int itemViewType = adapter.getItemViewType(firstVisibleItem);
        
        String newHeader = "";

        int nextItemViewType = -1;

        // The second row's type only counts when that row's top lies within one row height of the
        // list top; top 80 with height 100 qualifies, top 150 does not.
        if (list.getChildCount()>1 && adapter.getCount() > firstVisibleItem+1) {
            View view2 = list.getChildAt(1);
            if (view2.getTop() <= view2.getMeasuredHeight()) {
                nextItemViewType = adapter.getItemViewType(firstVisibleItem+1);
            }
        }
       
        if (itemViewType==0) {
            // List header item is visible
            SectionHeaderView lastSectionHeader = (SectionHeaderView)list.getChildAt(firstVisibleItem - list.getFirstVisiblePosition());
            
            // The child index is the adapter position minus the first visible position, normally
            // 0; a missing child leaves the title empty and hides the header.
            if (lastSectionHeader != null) {
                newHeader = lastSectionHeader.getTitle();
                // A fresh header view is only built while the sticky header is hidden.
                if (stickyHeader.getVisibility()==View.GONE) {
                    createHeader(adapter, newHeader);
                }
            }
        }
        else if (nextItemViewType == 0) {
            // List header item is on its way to be visible (moving up)
            if (list.getChildCount()>1) {
                View view2 = list.getChildAt(1);
                // Adds the second row's top minus its height, a negative amount; for top 60 and
                // height 100 the header moves up 40 pixels as the next section header pushes in.
                parallaxHack += (view2.getTop() - view2.getMeasuredHeight());
                newHeader = getPreviousSectionHeaderText(adapter, firstVisibleItem);
            }
        }
        else {
            // Find header above
            newHeader = getPreviousSectionHeaderText(adapter, firstVisibleItem);
        }
        
        // With no section header above, the sticky header is hidden.
        if (!TextUtils.isEmpty(newHeader)) {
            stickyHeader.setTranslationY(parallaxHack);
            stickyHeader.setTitle(newHeader);
        }
        else {
            stickyHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Hidden while an animation runs and shown again when it ends.
     */
    @Override
    public void animationHasStarted() {
        stickyHeader.setVisibility(View.GONE);
    }

    @Override
    public void animationHasEnded() {
        stickyHeader.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScroll(AbsListView lw, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {

        this.firstVisibleItem = firstVisibleItem;

        // After the parallax callback has fired once, header updates come from it alone.
        if (!usingParallaxUpdating) {
            updateStickyHeader();
        }
    }

    /**
     * Swaps in a section header built by the adapter for this title, at the same child index in
     * the same parent so the layout order is kept; if the adapter returns the existing view
     * nothing is swapped, and empty titles are ignored.
     */
    private void createHeader(ListListAdapter adapter, String newHeader) {

        if (!TextUtils.isEmpty(newHeader)) {
            ViewGroup parent = (ViewGroup)stickyHeader.getParent();
            int index = parent.indexOfChild(stickyHeader);

            SectionHeaderView newStickyHeader = (SectionHeaderView) adapter.createSectionHeader(null, parent, LayoutInflater.from(getContext()), getTheme(), newHeader);
            if (stickyHeader != newStickyHeader) {
                parent.removeView(stickyHeader);
                stickyHeader = newStickyHeader;
                parent.addView(stickyHeader, index);
            }
        }
    }
}
