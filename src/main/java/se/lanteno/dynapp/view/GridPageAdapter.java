/*
 * Splits a content list into pages of rows × columns cells for a ViewPager. The constructor reads
 * the fragment's configuration. "itembindings" builds the binder used to fill each card. "layout"
 * sets fill and writes rows and columns back onto the fragment, which the fragment also reads to
 * decide whether its page indicator is shown. instantiateItem builds one page as a vertical stack
 * of horizontal rows, creating a card view for each item through the UI builder and routing taps
 * back to the fragment's onCLick. getCount rounds the page count up, and destroyItem unbinds
 * drawables before removing a page.
 */
package se.lanteno.dynapp.view;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.UI;
import se.lanteno.dynapp.UIBuilderFactory;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.ContentList;

class GridPageAdapter extends PagerAdapter {

    final GridPagerFragment fragment;

    /**
     * When true, rows that start past the last item are not added, and cells past the last item
     * are left out, so the remaining cells of a partial row share its width; when false, empty
     * placeholder views keep the full grid shape.
     */
    private boolean fill = true;

    /**
     * Stays null, so getCount reports zero pages, when there is no configuration or no content
     * list, or when "itembindings" cannot be read.
     */
    private ContentList items = null;
    ContentBinder binder;

    public GridPageAdapter(GridPagerFragment fragment) {

        this.fragment = fragment;

        // With no configuration the fragment's rows and columns keep their current values.
        JSONObject configuration = fragment.getConfiguration();

        if ( configuration == null ) {
            return;
        }

        items = fragment.getContentList();

        if ( items == null ) {
            return;
        }

        // A missing or malformed "itembindings" array discards the items, so the pager shows
        // nothing.
        try {
            binder = new ContentBinder(fragment.getConfiguration().getJSONArray("itembindings"));
            binder.setOriginAffinity(fragment.getOriginAffinity());
        }
        catch ( JSONException e ) {
            items = null;
            return;
        }

        // If "layout", "rows" or "columns" is missing, the grid falls back to 2 × 2; fill keeps
        // whatever value was read before the failure, or true if "layout" itself is missing.
        try {
            JSONObject layout = configuration.getJSONObject("layout");
            fill = layout.optBoolean("fill", true);
            fragment.rows = layout.getInt("rows");
            fragment.columns = layout.getInt("columns");
        }
        catch ( JSONException e ) {

            fragment.rows = 2;
            fragment.columns = 2;

        }

    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {

        LinearLayout layout = new LinearLayout(fragment.getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new ViewPager.LayoutParams());

        // Pages take consecutive slices of the list: on a 2 × 3 grid, page 2 starts at item 12.
        int startIndex = position * fragment.rows * fragment.columns;
        int index = startIndex;

        for ( int row = 0 ; row < fragment.rows ; row++ ) {

            // With fill on, a row is created only while an item remains: 7 items on a 2 × 2 grid
            // gives page 1 items 4 and 5 in row 0 and item 6 alone in row 1.
            if ( !fill || index <= items.size() - 1 ) {

                LinearLayout rowLayout = new LinearLayout(fragment.getActivity());
                // Zero height with weight 1 makes all rows on a page share its height equally.
                rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                layout.addView(rowLayout);

                for ( int column = 0 ; column < fragment.columns ; column++ ) {

                    View v = null;

                    if ( items.size() > index) {

                        // Final so the click listener below can capture the item for this cell.
                        final Content content = items.get(index);

                        v = UIBuilderFactory.getInstance(fragment.getActivity())
                                .createView(fragment.getActivity(),
                                        collection,
                                        fragment.cell,
                                        R.layout.page_card,
                                        binder,
                                        content,
                                        null);

                        v.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                fragment.onCLick(binder, content);
                            }

                        });

                        // The index advances only when a cell consumes an item, so placeholders do
                        // not skip content.
                        index++;

                    }
                    else if ( !fill ) {
                        v = new View(fragment.getActivity());
                    }

                    if ( v != null ) {

                        // Zero width with weight 1 gives every cell in a row an equal share of its
                        // width.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                        // The index has already moved past this cell's item, so the right margin
                        // is added only when another item follows and this is not the last column.
                        if ( fragment.spacing > 0 && items.size() > index && column < fragment.columns - 1 ) {
                            layoutParams.rightMargin = fragment.spacing;
                        }
                        v.setLayoutParams(layoutParams);
                        rowLayout.addView(v);

                    }

                }

                // Adds spacing under a row only when more items remain after it and it is not the
                // last row of the page.
                if ( fragment.spacing > 0 && items.size() > index && row < fragment.rows - 1 ) {

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rowLayout.getLayoutParams();
                    layoutParams.bottomMargin = fragment.spacing;
                    rowLayout.setLayoutParams(layoutParams);

                }

            }
        }

        // The page is added to the pager itself and returned as the key object, which
        // isViewFromObject compares by identity.
        collection.addView(layout);

        return layout;

    }

    @Override
    public int getCount() {
        if ( items == null ) {
            return 0;
        }
        // Ceiling division: 7 items on a 2 × 2 grid gives 7 / 4 = 1 with remainder 3, so 2 pages.
        int pageItems = fragment.rows * fragment.columns;
        int pages = items.size() / pageItems;
        if ( items.size() % pageItems > 0 ) {
            pages++;
        }
        return pages;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        // Drawables are released before the page leaves the container.
        UI.unbindDrawables(view);
        System.gc();
        container.removeView(view);
    }

}
