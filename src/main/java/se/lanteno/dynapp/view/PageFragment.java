/*
 * Shows a list of content items as swipeable pages in a ViewPager, one card view per item, under
 * an underline page indicator tinted with the theme's "tint" colour. update() rebuilds the pager
 * adapter when the view is created, when the group changes and when cell layouts change. Each
 * rebuild chooses the page to show: the item matching the action's selection the first time,
 * otherwise the page that was showing before. The inner adapter builds each page through UIBuilder
 * from a cell name resolved per item, using a ContentBinder cached per bindings key. The cell
 * layout handler is registered in onCreateView and unregistered in onDestroyView, so it follows
 * the view's lifetime rather than the fragment's.
 */
package se.lanteno.dynapp.view;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.skyscreamer.jsonassert.JSONCompare;
import org.skyscreamer.jsonassert.JSONCompareMode;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.ThemeBuilder;
import se.lanteno.dynapp.UI;
import se.lanteno.dynapp.UIBuilder;
import se.lanteno.dynapp.UIBuilderFactory;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.ViewCreator;
import se.lanteno.dynapp.binder.ValueResolver;
import se.lanteno.dynapp.cell.dynamic.CellLayoutChangedHandler;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.ContentList;
import se.lanteno.dynapp.content.JSONContentList;
import se.lanteno.dynapp.util.ConfigUtil;
import se.lanteno.dynapp.util.JSONUtil;

/**
 * A fragment to show cards.
 */
public class PageFragment extends DynappBaseFragment implements CellLayoutChangedHandler.OnCellLayoutChangedListener {
    static final String TAG = PageFragment.class.getSimpleName();
    protected float centerX;
    protected float centerY;
    private ViewPager pager;
    private Theme theme;
    private CellLayoutChangedHandler cellLayoutChangedHandler;
    /**
     * JSON of the item the action selected; the first update() consumes it and then clears it, so
     * later rebuilds do not jump back to it.
     */
    private JSONObject selection = null;
    /**
     * Page index to restore, or -1 for none; it comes from saved state, or from the pager's
     * current page just before update() replaces the adapter.
     */
    private int lastSelection = -1;
    /**
     * Resolved against each item in instantiateItem to get that page's cell name; it stays null
     * when the configuration has no layout.cell.
     */
    JSONObject cellBinding;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The index is saved only once the pager has child views; onCreateView reads it back under
        // the same "pageIndex" key.
        if (pager != null && pager.getChildCount() > 0) {
            outState.putInt("pageIndex", pager.getCurrentItem());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selection = getDynappAction().getSelectionAsJSONObject();
        theme = ThemeBuilder.getInstance(getActivity());
        Point size = UI.getScreenSize(getActivity());
        // Half the screen size, e.g. a 1080x1920 screen gives centerX 540 and centerY 960.
        centerX = (float) size.x / 2;
        centerY = (float) size.y / 2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.page, (ViewGroup) view.findViewById(R.id.content), true);
        pager = (ViewPager) contentView.findViewById(R.id.viewPager);
        lastSelection = savedInstanceState != null ? savedInstanceState.getInt("pageIndex", -1) : -1;

        // The handler has to exist before update() runs, because update() passes it the cells in
        // use.
        cellLayoutChangedHandler = new CellLayoutChangedHandler(getActivity(), this);
        cellLayoutChangedHandler.register();

        update();

        UnderlinePageIndicator indicator = (UnderlinePageIndicator) contentView.findViewById(R.id.pageIndicator);
        indicator.setSelectedColor(theme.getColor("tint"));
        indicator.setFadeDelay(0);
        indicator.setFadeLength(500);

        // The indicator is attached after update() has given the pager its adapter.
        indicator.setViewPager(pager);
        return addHeaderAndFooter(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cellLayoutChangedHandler.unregister();
    }

    private void update() {
        ContentList items = getContentList();

        if (getConfiguration() != null) {
            JSONObject layout = getConfiguration().optJSONObject("layout");
            if (layout != null && layout.has("cell")) {
                try {

                    // If the cell string fails to parse, the JSONException is logged and
                    // cellBinding keeps its previous value.
                    cellBinding = ValueResolver.convertSourceFormat(layout.getString("cell"));
                    cellLayoutChangedHandler.addAllCells(ConfigUtil.getAllUsedCells(getActivity(), items, layout, "cell"));
                } catch (JSONException e) {
                    Log.e(TAG, "Could not parse layout.");
                }
            }
        }

        CardPageAdapter adapter = new CardPageAdapter(items);
        // The current page is captured before setAdapter replaces the adapter. On the first call
        // the pager has no adapter yet, so the value restored from saved state is kept.
        lastSelection = pager.getAdapter() != null ? pager.getCurrentItem() : lastSelection;
        pager.setAdapter(adapter);

        // Example: if the selection matches item 3, page 3 is shown and the selection is dropped.
        // On a later rebuild with lastSelection 5 and only 4 items, the check 4 > 5 fails and the
        // pager stays on its default page.
        if (selection != null) {
            int index = adapter.indexOfItem(selection);
            if (index > -1) {
                pager.setCurrentItem(index);
            }
            selection = null;
        } else if (lastSelection != -1 && adapter.getCount() > lastSelection) {
            pager.setCurrentItem(lastSelection);
        }
    }

    @Override
    public void onGroupChanged(String group) {
        super.onGroupChanged(group);
        update();
    }

    @Override
    public void onCellLayoutChanged() {
        update();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pager != null) {
            // The adapter is detached so the pager no longer holds this fragment's pages once the
            // fragment is gone.
            pager.setAdapter(null);
            pager = null;
        }
    }

    public static class Creator implements ViewCreator {
        @Override
        public PageFragment create(Action action) {
            return (PageFragment) PageFragment.prepareFragment(new PageFragment(), action);
        }

        @Override
        public ViewAffinity defaultAffinity() {
            return ViewAffinity.DETAIL;
        }
    }

    /**
     * Builds one card view per content item. The page object returned for each position is the
     * view itself.
     */
    class CardPageAdapter extends PagerAdapter {
        private ContentList items = null;
        private JSONObject binderBinding = null;
        /**
         * Maps a bindings key string to the ContentBinder built for it, so items that share a key
         * share one binder.
         */
        private Map itemBinders = new HashMap();

        public CardPageAdapter(ContentList content) {
            this.items = content;

            if (getConfiguration() != null) {
                // This binding is resolved per item to get the name of the configuration key that
                // holds that item's binding array. The name defaults to the literal
                // "itembindings".
                binderBinding = ValueResolver.convertSourceFormat(getConfiguration().optString("itembindingskey", "itembindings"));
            }
            // A null list is replaced by an empty one, so getCount and indexOfItem work on an
            // empty pager.
            if (items == null) {
                items = new JSONContentList(new JSONArray());
            }
        }

        /**
         * Returns the first item whose JSON matches the given object in NON_EXTENSIBLE mode: the
         * same fields, no extra fields, and array order ignored. Items whose JSON cannot be built
         * are logged and skipped; -1 means no match.
         */
        public int indexOfItem(JSONObject item) {
            if (item != null && items != null) {
                for (int index = 0; index < items.size(); index++) {
                    try {
                        if (JSONCompare.compareJSON(items.get(index).toJson(),
                                item, JSONCompareMode.NON_EXTENSIBLE).passed()) {
                            return index;
                        }
                    } catch (JSONException e) {
                        Log.d(TAG, "Could not parse item", e);
                    }
                }
            }
            return -1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Content content = items.get(position);
            // With a null cellBinding the cell name is whatever ValueResolver returns for a null
            // binding.
            String cell = ValueResolver.getValue(getActivity(), cellBinding, content);

            UIBuilder uiBuilder = UIBuilderFactory.getInstance(getActivity());
            View view = uiBuilder.createView(getActivity(), container, cell, R.layout.page_card, getItemBinder(content),
                    content, null);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // This works because instantiateItem returns the page view itself as the key object.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // Drawables are unbound before the view is removed, so a destroyed page does not keep
            // its images referenced.
            UI.unbindDrawables(view);
            System.gc();
            container.removeView(view);
        }

        /**
         * Returns ContentBinder.DUMMY when the item resolves to an empty key or the key names no
         * array in the configuration. Only real binders are cached, so a missing key is looked up
         * again for every item.
         */
        private ContentBinder getItemBinder(Content item) {
            ContentBinder binder;
            String bindingsKey = ValueResolver.getValue(getActivity(), binderBinding, item);
            if (TextUtils.isEmpty(bindingsKey)) {
                Log.w(TAG, "No item bindings key for item " + item);
                binder = ContentBinder.DUMMY;
            } else {
                binder = (ContentBinder) itemBinders.get(bindingsKey);
                if (binder == null) {
                    JSONArray bindingArray = JSONUtil.getJSONArray(getConfiguration(), bindingsKey);
                    if (bindingArray == null) {
                        Log.w(TAG, "No item bindings for item " + item);
                        binder = ContentBinder.DUMMY;
                    } else {
                        binder = new ContentBinder(bindingArray);
                        binder.setOriginAffinity(getOriginAffinity());
                        itemBinders.put(bindingsKey, binder);
                    }
                }
            }
            return binder;
        }
    }
}
