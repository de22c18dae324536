/*
 * Turns a JSON array of menu items into tabbed pages and overflow menu entries. onCreate reads and
 * splits the items. Items whose action starts with "view-" and that the view factory can build
 * become tabs; other handleable actions become options menu entries; the rest are dropped.
 * onCreateView inflates the tab layout inside the base view, then configure puts a TabsAdapter
 * over tabItems on the pager, links the tab strip to the pager, and applies theme colors and
 * icons. A group change repeats the populate and configure steps.
 */
package se.lanteno.dynapp.view.tab;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.bk;
import android.support.v4.view.du;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

import se.lanteno.dynapp.ActionHandlerFactory;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.UI;
import se.lanteno.dynapp.UIBuilderFactory;
import se.lanteno.dynapp.menu.MenuItem;
import se.lanteno.dynapp.parallax.ParallaxLayout;
import se.lanteno.dynapp.parallax.ParallaxTabView;
import se.lanteno.dynapp.util.ColorUtil;
import se.lanteno.dynapp.view.DynappBaseFragment;
import se.lanteno.dynapp.view.DynappIconPagerAdapter;

public class TabsFragment extends DynappBaseFragment implements du {
    private static final String TAG = TabsFragment.class.getSimpleName();

    private ViewPager pager;
    private DynappTabLayout tabLayout;
    private ParallaxLayout parallaxLayout;
    private ParallaxTabView parallaxTabView;
    private List tabItems = new ArrayList();
    private List menuItems = new ArrayList();

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);

        // Must run before onCreateView, because configure hands tabItems to the adapter.
        populateItems();
        if (!menuItems.isEmpty()) {
            setHasOptionsMenu(true);
        }
    }

    private void populateItems() {
        // Both lists are cleared first, so running this again on a group change does not duplicate
        // entries.
        tabItems.clear();
        menuItems.clear();
        try {
            String contentDataItem = getContentDataItem();
            List items = MenuItem.parse(getActivity(), new JSONArray(getDataProvider().getString(contentDataItem)));
            Iterator it = items.iterator();
            while (it.hasNext()) {
                MenuItem item = (MenuItem) it.next();
                // The null check comes first, so startsWith below never sees a null action.
                if (item.getAction() == null || !ActionHandlerFactory.getInstance(getActivity()).canHandle(getActivity(), item.getAction())) {
                    Log.w(TAG, "Ignoring " + item.getTitle() + ", " + item.getAction());
                } else if (item.getAction().startsWith("view-")) {
                    if (UIBuilderFactory.getInstance(getActivity()).canHandleView(getActivity(), item.getAction())) {
                        tabItems.add(item);
                    } else {
                        Log.w(TAG, "Hiding unknown view " + item.getAction());
                    }
                } else {
                    menuItems.add(item);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to load configuration", e);
        }
    }

    @Override
    protected boolean useParallaxLayout() {
        return true;
    }

    @Override
    protected ViewGroup getParallaxViewGroup() {
        // Stays null until onCreateView has run.
        return parallaxTabView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = super.onCreateView(inflater, container, savedInstanceState);

        ViewGroup tabsWrapper = (ViewGroup) mainView.findViewById(R.id.content);
        // Because attachToRoot is true, inflate returns tabsWrapper itself, so the lookups below
        // search the whole wrapper.
        View tabsView = inflater.inflate(R.layout.tabs, tabsWrapper, true);

        parallaxTabView = (ParallaxTabView) tabsView.findViewById(R.id.parallaxTabView);
        pager = (ViewPager) tabsView.findViewById(R.id.viewPager);
        pager.a(this);
        tabLayout = (DynappTabLayout) tabsView.findViewById(R.id.pageIndicator);
        // This one is looked up from mainView, not the inflated tabs, and may be absent. That is
        // why onPageSelected checks it for null.
        parallaxLayout = (ParallaxLayout) mainView.findViewById(R.id.parallaxLayout);

        configure();

        return addHeaderAndFooter(mainView);
    }

    private void configure() {
        // Each call installs a new adapter over the same tabItems list.
        pager.setAdapter(new TabsAdapter(getActivity(), getChildFragmentManager(), tabItems, parallaxLayout));
        tabLayout.setupWithViewPager(pager);

        // Theming runs after setupWithViewPager, since addIcons only decorates tabs that getTabAt
        // can return at that point.
        theme();
    }

    private void theme() {
        Theme theme = getTheme();
        // The alpha is 255 (fully opaque) for the selected tab and 179 (about 70%) for the others.
        // The two values are passed in the same unselected-then-selected order to both the text
        // colors and addIcons.
        int colorActivated = ColorUtil.replaceAlpha(theme.getColor("tabText"), 255);
        int colorDeactivated = ColorUtil.replaceAlpha(theme.getColor("tabText"), 179);

        tabLayout.setBackgroundColor(theme.getColor("tabBackground"));
        tabLayout.setTabTextColors(colorDeactivated, colorActivated);
        tabLayout.setSelectedTabIndicatorColor(theme.getColor("tabMarker"));
        tabLayout.addIcons(getIcons(), colorDeactivated, colorActivated);
    }

    /**
     * Get icons from pager
     *
     * @return List of icons
     */
    private List getIcons() {
        // Stays null when the pager has no icon-capable adapter; addIcons treats null as nothing
        // to add.
        List drawables = null;
        bk adapter = pager.getAdapter();

        if (adapter != null && adapter instanceof DynappIconPagerAdapter) {
            drawables = new ArrayList();
            for (int i = 0; i < adapter.getCount(); ++i) {
                // A 24 dp square icon; the entries may be null when an icon fails to load.
                int iconSize = UI.dpToPx(getContext(), 24);
                drawables.add(((DynappIconPagerAdapter) adapter).getIcon(i, iconSize, iconSize));
            }

        }

        return drawables;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the pager's own state under the key "pagerState".
        outState.putParcelable("pagerState", pager.onSaveInstanceState());
    }

    @Override
    public void onGroupChanged(String group) {
        super.onGroupChanged(group);

        // Rebuilds both lists from the new group's data and replaces the adapter. The options menu
        // flag set in onCreate is not recomputed here.
        populateItems();
        configure();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (parallaxLayout != null) {
            // Passes the selected page index on to the parallax layout.
            parallaxLayout.setScrollPage(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        for (int i = 0; i < menuItems.size(); ++i) {
            MenuItem item = (MenuItem) menuItems.get(i);
            // Entry i gets item id i + 2, so the first entry is 2 and the third is 4. The findItem
            // check stops a rebuilt menu from adding an id it already has.
            if (menu.findItem(i + 2) == null) {
                menu.add(0, (i + 1) + 1, 0, item.getTitle());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Reverses the id mapping: id 4 gives index 2. Ids outside 2 to size + 1 fall through to
        // the superclass.
        int index = (item.getItemId() - 1) - 1;
        if (index >= 0 && index < menuItems.size()) {
            MenuItem actionItem = (MenuItem) menuItems.get(index);
            actionItem.handle(getActivity(), getOriginAffinity());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
