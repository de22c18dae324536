package se.lanteno.dynapp.view;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.al;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.Set;

import org.json.JSONObject;

import se.lanteno.dynapp.DynappContentLoader;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.ThemeHelper;
import se.lanteno.dynapp.UI;
import se.lanteno.dynapp.UnreadCountHandler;
import se.lanteno.dynapp.binder.ValueResolver;
import se.lanteno.dynapp.cell.dynamic.CellLayoutChangedHandler;
import se.lanteno.dynapp.cell.dynamic.CellLayoutChangedHandler.OnCellLayoutChangedListener;
import se.lanteno.dynapp.content.ContentList;
import se.lanteno.dynapp.util.ConfigUtil;
import se.lanteno.dynapp.util.UIUtil;

/**
 * Displays content in a grid configured by the configuration retrieved by
 * {@link DynappBaseFragment#getConfiguration()}.<br>
 * <br>
 * The following configurations are used in addition to the ones describes in
 * {@link DynappBaseFragment}:
 * <dl>
 * <dt>{@code forwardcontent}</dt>
 * <dd>If set to {@code true} the entire list of content in this grid will be
 * forwarded to the next action.</dd>
 * </dl>
 */
public class GridFragment
    extends DynappBaseFragment
    implements CellLayoutChangedHandler.OnCellLayoutChangedListener
{
    private static final String TAG = GridFragment.class.getSimpleName();

    GridView grid;
    TextView emptyView;
    CellLayoutChangedHandler cellLayoutChangedHandler;

    /**
     * Count and state changes refresh the grid. With a BaseAdapter, notifyDataSetChanged rebinds
     * the visible cells without reloading. Any other adapter type causes a full content reload.
     */
    private UnreadCountHandler unreadCountHandler = new UnreadCountHandler()
    {
        @Override
        public void countChanged(Set<String> forGroups)
        {
            reload();
        }

        @Override
        public void itemStateChanged(String binding)
        {
            reload();
        }

        private void reload()
        {
            ListAdapter adapter = getAbsListView().getAdapter();
            if (adapter instanceof BaseAdapter)
            {
                ((BaseAdapter) adapter).notifyDataSetChanged();
            }
            else
            {
                reloadContent(true);
            }
        }
    };

    @Override
    public void onCellLayoutChanged()
    {
        reloadContent(true);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Paired with the registrations in onCreateView, so each created view registers exactly
        // once and unregisters when it is destroyed.
        unreadCountHandler.unregister(getActivity());
        cellLayoutChangedHandler.unregister();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        View layout = super.onCreateView(inflater, container, savedInstanceState);

        LayoutInflater youInflater = inflater;
        ViewGroup content = (ViewGroup) layout.findViewById(R.id.content);
        View view = youInflater.inflate(R.layout.grid, content, true);

        grid = (GridView) view.findViewById(R.id.grid);
        emptyView = (TextView) view.findViewById(android.R.id.empty);

        theme(view);

        // Registered per view creation. When a used cell's layout changes, onCellLayoutChanged
        // reloads the content.
        cellLayoutChangedHandler = new CellLayoutChangedHandler(getActivity(), this);
        cellLayoutChangedHandler.register();

        unreadCountHandler.register(getActivity());

        reloadContent(true);

        return addHeaderAndFooter(layout);
    }

    final void updateUnreadCountItems(ContentList contentList)
    {
        // Cleared first so items from a previous content list are no longer tracked.
        unreadCountHandler.clear();
        unreadCountHandler.addContentList(
                getActivity(),
                getConfiguration(),
                contentList);
    }

    private void theme(View view)
    {
        new ThemeHelper(getActivity(), getTheme(), view)
                .themeTextView(android.R.id.empty, "emptyMessage");
    }

    protected void reloadContent(final boolean keepState)
    {
        updateSpacing();
        asyncLoadContent(new DynappContentLoader<GridAdapter>()
        {
            private Parcelable state;

            @Override
            public void onPreLoad()
            {
                if (getConfiguration() != null)
                {
                    // The default message needs a context for resources. Without one it falls back
                    // to "".
                    String defaultEmptyMessage = getContext() != null
                        ? getResources().getString(R.string.empty_message)
                        : "";
                    String emptyMessage = getConfiguration() != null
                        ? ValueResolver.getValue(getActivity(), getConfiguration().optString(
                                "emptymessage",
                                defaultEmptyMessage), getContentObject())
                        : defaultEmptyMessage;
                    emptyView.setText(emptyMessage);

                    grid.setEmptyView(emptyView);
                }

                // The scroll state is captured before the adapter is replaced, and restored in
                // onLoaded when keepState is set.
                state = grid.onSaveInstanceState();

                // An explicit column count of at least 1 is used as is, and then stretch mode is
                // left untouched. Otherwise: AUTO_FIT with a scaled fixed column width when both
                // width and height are positive, else a single column.
                int columns = getLayoutConfiguration().optInt("columns", -1);
                if (columns < 1)
                {
                    if (getLayoutConfiguration().optInt("height", 0) > 0 &&
                            getLayoutConfiguration().optInt("width", 0) > 0)
                    {
                        int itemWidth = UI.dpToPx(getActivity(), getLayoutConfiguration().optInt(
                                "width", 0));
                        int horizontalSpacing = UI.dpToPx(
                                getActivity(),
                                getLayoutConfiguration().optInt("horizontalspacing"));
                        int fitWidth;
                        if (horizontalSpacing > 0)
                        {
                            fitWidth = (int) (itemWidth * UI.resolveScaleFactorToFit(
                                    paneSize(),
                                    itemWidth,
                                    horizontalSpacing));
                        }
                        else
                        {
                            fitWidth = (int) (itemWidth * UI.resolveScaleFactorToFit(
                                    paneSize(),
                                    itemWidth));
                        }
                        grid.setColumnWidth(fitWidth);
                        // AUTO_FIT lets the GridView derive the column count from the column width
                        // set just above.
                        columns = GridView.AUTO_FIT;
                    }
                    else
                    {
                        columns = 1;
                    }

                    // sizetofit defaults to true here, and only picks the stretch mode.
                    if (getLayoutConfiguration().optBoolean("sizetofit", true))
                    {
                        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                    }
                    else
                    {
                        grid.setStretchMode(GridView.STRETCH_SPACING);
                    }
                }
                grid.setNumColumns(columns);
            }

            /**
             * Shows the progress bar unless {@code hidereloadindicator} is set and the
             * grid already has items.
             */
            @Override
            public boolean shouldShowProgressBar()
            {
                JSONObject configuration = getConfiguration();
                boolean showProgressBar = true;
                // With hidereloadindicator, the progress bar shows only while the grid is still
                // empty, so reloading a filled grid does not flash it.
                if (configuration != null && configuration.optBoolean("hidereloadindicator", false))
                {
                    ListAdapter adapter = grid.getAdapter();
                    showProgressBar = adapter == null || adapter.getCount() == 0;
                }
                return showProgressBar;
            }

            @Override
            public GridAdapter loadContent()
            {
                Context activity = getActivity();
                // No activity means the fragment is detached. Returning null makes onLoaded do
                // nothing.
                if (null != activity)
                {
                    ContentList contentList = getContentList();
                    updateUnreadCountItems(contentList);
                    return createAdapter(activity, contentList);
                }
                return null;
            }

            @Override
            public void onLoaded(GridAdapter adapter)
            {
                if (adapter != null)
                {
                    JSONObject layoutConfig = getLayoutConfiguration();
                    if (layoutConfig != null)
                    {
                        // Every cell the loaded content can use is registered, so a layout change
                        // to any of them triggers a reload.
                        cellLayoutChangedHandler.addAllCells(ConfigUtil.getAllUsedCells(
                                getActivity(),
                                adapter.getContentList(),
                                layoutConfig,
                                "cell"));
                        // optString without a default gives "" when no badge cell is configured.
                        cellLayoutChangedHandler.addCell(layoutConfig.optString("badgecell"));
                    }
                    ListAdapter animatedAdapter = UIUtil.addAnimation(
                            adapter,
                            getConfigString("animation"),
                            grid);
                    grid.setAdapter(animatedAdapter);
                    // The listeners are the adapter itself, not the animation wrapper that was set
                    // on the grid.
                    grid.setOnItemClickListener(adapter);
                    grid.setOnItemLongClickListener(adapter);
                    if (keepState)
                    {
                        grid.onRestoreInstanceState(state);
                    }
                }
            }
        });
    }

    /**
     * Creates the adapter which will set the loaded content.
     * <p/>
     * Override this to change the adapter used.
     *
     * @param contentList the {@link ContentList} to use as base
     */
    protected GridAdapter createAdapter(Context context, ContentList contentList)
    {
        return new GridAdapter(
                context,
                getDataProvider(),
                getConfiguration(),
                contentList,
                paneSize(),
                getOriginAffinity());
    }

    /**
     * Handles spacing configuration.
     */
    private void updateSpacing()
    {
        JSONObject layoutConfiguration = getLayoutConfiguration();
        if (layoutConfiguration != null)
        {
            Context context = getActivity();
            if (context == null)
            {
                Log.w(TAG, "Can not calculate spacing without context");
            }
            else
            {
                int horizontal = layoutConfiguration.optInt("horizontalspacing", 0);
                grid.setHorizontalSpacing(UI.dpToPx(context, horizontal));
                int vertical = UI.dpToPx(context, layoutConfiguration.optInt("verticalspacing", 0));
                grid.setVerticalSpacing(vertical);
                int sides = UI.dpToPx(context, horizontal);
                grid.setPadding(vertical, vertical, sides, vertical);
            }
        }
        else
        {
            grid.setHorizontalSpacing(0);
            grid.setVerticalSpacing(0);
            grid.setPadding(0, 0, 0, 0);
        }
    }

    protected Point paneSize()
    {
        al context = getActivity();
        // Without an activity the pane size is (0, 0), which the adapter then uses for its size
        // calculation.
        if (context == null)
        {
            Log.w(TAG, "Trying to resolve pane size without activity");
            return new Point();
        }
        Point paneSize;
        switch (getDynappAction().getAffinity())
        {
            case FULLSCREEN:
                paneSize = UI.getScreenSize(context);
                break;
            case MASTER:
                paneSize = UIUtil.masterSize(context);
                break;
            case DETAIL:
                paneSize = UIUtil.isTablet(context)
                    ? UIUtil.detailSize(context)
                    : UI.getScreenSize(context);
                break;
            // Any other affinity uses the master pane size on tablets and the full screen
            // elsewhere.
            default:
                paneSize = UIUtil.isTablet(context)
                    ? UIUtil.masterSize(context)
                    : UI.getScreenSize(context);
                break;
        }
        return paneSize;
    }

    @Override
    public void onGroupChanged(String group)
    {
        super.onGroupChanged(group);
        // A group change reloads and keeps the scroll position unless keepstateonreload is false.
        // It defaults to true.
        reloadContent(keepStateOnReload());
    }

    public boolean keepStateOnReload()
    {
        JSONObject configuration = getConfiguration();
        boolean keepState = configuration != null
            ? configuration.optBoolean("keepstateonreload", true)
            : true;
        return keepState;
    }

    @Override
    protected AbsListView getAbsListView()
    {
        return grid;
    }

    @Override
    protected boolean useParallaxLayout()
    {
        return true;
    }

}
