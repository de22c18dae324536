/*
 * Shows the content list as swipeable grid pages with a circle page indicator. onCreateView
 * inflates the grid layout into the base fragment's content area, restores the last page index and
 * calls update. update reads spacing and the cell layout name, then installs a new
 * GridPageAdapter, which writes rows and columns into this fragment. updatePagerVisibility reads
 * those values to show the indicator only when the items overflow one page. A group change
 * rebuilds the adapter, and a tapped cell calls onCLick, which builds and handles the configured
 * detail action.
 */
package se.lanteno.dynapp.view;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.CirclePageIndicator;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.UI;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.ContentList;

public class GridPagerFragment extends DynappBaseFragment {
    private static final String TAG = GridPagerFragment.class.getSimpleName();

    private ViewPager pager;

    private CirclePageIndicator pageIndicator;

    /**
     * Package-private so the adapter constructor can overwrite them from the layout configuration;
     * 2 × 2 until then.
     */
    int rows = 2;
    int columns = 2;
    /**
     * Pixels, used as the gap between pages and as cell and row margins inside a page.
     */
    int spacing = 0;
    /**
     * Layout name handed to the UI builder for each card; null unless the layout configuration has
     * "cell".
     */
    String cell;

    /**
     * Page index to restore after recreation, -1 when none was saved.
     */
    private int lastSelection;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if ( pager != null ) {
            // The index is saved only once the pager has created pages.
            if ( pager.getChildCount() > 0 ) {
                outState.putInt("index", pager.getCurrentItem());
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup parentView = (ViewGroup) view.findViewById(R.id.content);

        View gridPage = inflater.inflate(R.layout.grid_page, parentView, true);

        pager = (ViewPager) gridPage.findViewById(R.id.viewPager);
        lastSelection = savedInstanceState != null ? savedInstanceState.getInt("index", -1) : -1;

        // The indicator is not bound yet, so the visibility check inside update has no effect here
        // and is repeated once the indicator exists.
        update();

        pageIndicator = (CirclePageIndicator) gridPage.findViewById(R.id.pageIndicator);
        Theme theme = getTheme();
        pageIndicator.setSnap(true);
        pageIndicator.setFillColor(theme.getColor("pageIndicator"));
        pageIndicator.setStrokeColor(theme.getColor("pageIndicator"));
        // Bound after update has installed the adapter, so the indicator sees the real page count.
        pageIndicator.setViewPager(pager);

        updatePagerVisibility();

        return addHeaderAndFooter(view);

    }

    private void update() {

        // Without configuration the adapter has no items, so the pager shows zero pages and
        // spacing and cell are not read.
        if ( getConfiguration() == null ) {
            pager.setAdapter(new GridPageAdapter(this));
            return;
        }

        JSONObject layout = getLayoutConfiguration();
        // Spacing is configured in dp and converted to pixels before use.
        spacing = UI.dpToPx(getActivity(), layout.optDouble("spacing", 0));
        pager.setPageMargin(spacing);

        if ( layout.has("cell") ) {
            try {
                cell = layout.getString("cell");
            }
            catch ( JSONException e ) {
                Log.e(TAG, "Could not parse layout.");
            }
        }

        GridPageAdapter adapter = new GridPageAdapter(this);

        pager.setAdapter(adapter);

        // Restores the saved page only if it still exists: a saved index 3 with 2 pages leaves the
        // pager on its first page.
        if ( lastSelection != -1 && adapter.getCount() > lastSelection) {
            pager.setCurrentItem(lastSelection);
        }

        updatePagerVisibility();

    }

    private void updatePagerVisibility() {

        if ( pageIndicator != null ) {

            ContentList list = getContentList();

            // On a 2 × 2 grid, 5 items show the indicator and 4 hide it.
            if ( list != null && list.size() > rows * columns ) {
                pageIndicator.setVisibility(View.VISIBLE);
            }
            else {
                pageIndicator.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Resolves the detail action, parameter and confirmation from the configuration keys against
     * the tapped item and titles it with the binder's "title" value; missing keys are passed as
     * empty strings by optString.
     */
    final void onCLick(ContentBinder binder, Content selection) {

        JSONObject configuration = getConfiguration();
        if (configuration != null) {

            new Action.Builder().setAction(getActivity(), configuration.optString("detailaction"), selection)
                    .setParameter(getActivity(), configuration.optString("detailparameter"), selection)
                    .setConfirm(getActivity(), configuration.optString("detailconfirm"), selection)
                    .setSelection(selection)
                    .setTitle(binder.valueForView(getActivity(), "title", selection))
                    .buildAndHandle(getActivity());

        }

    }

    @Override
    public void onGroupChanged(String name) {
        super.onGroupChanged(name);
        // Rebuilds the adapter so pages reflect the new group's content.
        update();
    }

}
