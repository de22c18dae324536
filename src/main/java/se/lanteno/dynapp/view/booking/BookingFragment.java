/*
 * Shows a ViewPager of ListViews, one page per content item, each listing that item's "items"
 * through a ListListAdapter built from this view's configuration. The fragment registers itself as
 * the pager's page-change listener. When a swipe starts, it has the adapter align the scroll
 * positions of the lists. A group change rebuilds every page from the current content list, and
 * the menu item opens the booking form for the page being shown.
 */
package se.lanteno.dynapp.view.booking;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.du;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.ViewCreator;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.ContentList;
import se.lanteno.dynapp.content.DefaultContentList;
import se.lanteno.dynapp.content.NoValueException;
import se.lanteno.dynapp.view.DynappBaseFragment;
import se.lanteno.dynapp.view.ListListAdapter;

/**
 * A schedule: one page for each content item (a day or a resource), listing that item's "items"
 * with the list keys of the configuration ("layout", "itembindings", "detailaction", ...). The
 * pages scroll together. The menu's "add booking" opens "view-booking-form" of this action (its
 * configuration's form fields) with the page shown as selection.
 */
public class BookingFragment extends DynappBaseFragment implements du {

    public static class Creator implements ViewCreator {

        @Override
        public BookingFragment create(Action action) {
            return (BookingFragment) prepareFragment(new BookingFragment(), action);
        }

        @Override
        public ViewAffinity defaultAffinity() {
            return ViewAffinity.DETAIL;
        }
    }

    private ViewPager pager;
    private BookingPagerAdapter adapter;
    private ContentList pages;
    private MenuItem addItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Header and footer instances get no menu, so only the main view offers adding a booking.
        if (!isHeaderFooter()) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The booking layout is inflated into the base view's content container and attached
        // there. The base view, wrapped with header and footer, is what gets returned.
        View booking = inflater.inflate(R.layout.booking, (ViewGroup) view.findViewById(R.id.content), true);
        pager = (ViewPager) booking.findViewById(R.id.viewPager);
        pager.setOnPageChangeListener(this);
        createPages();
        return addHeaderAndFooter(view);
    }

    private void createPages() {
        pages = getContentList();
        ArrayList lists = new ArrayList();
        // A null content list gives zero pages; the adapter is still set, with an empty list.
        for (int i = 0; pages != null && i < pages.size(); i++) {
            ContentList items;
            try {
                items = pages.get(i).getObjects("items");
            } catch (NoValueException e) {
                items = new DefaultContentList(new ArrayList());
            }
            ListView list = new ListView(getActivity());
            // Each list's adapter is also its click and long-click listener, so row taps are
            // handled by the same adapter that binds the rows.
            ListListAdapter listAdapter = new ListListAdapter(getActivity(), getConfiguration(), items, getOriginAffinity());
            list.setAdapter(listAdapter);
            list.setOnItemClickListener(listAdapter);
            list.setOnItemLongClickListener(listAdapter);
            configureTableSeparators(list);
            lists.add(list);
        }
        adapter = new BookingPagerAdapter(lists);
        pager.setAdapter(adapter);
    }

    @Override
    public void onGroupChanged(String group) {
        super.onGroupChanged(group);
        // pager is null until the view has been created, and until then there is nothing to
        // rebuild.
        if (pager != null) {
            createPages();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!isHeaderFooter()) {
            addItem = menu.add(R.string.add_booking);
            addItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == addItem) {
            // The current pager position indexes the content list directly. This works because
            // createPages adds exactly one page per content item, in order.
            Content page = pages != null ? pages.get(pager.getCurrentItem()) : null;
            // The new action copies this fragment's own action, so the form sees the same
            // configuration. The shown page's item becomes the selection, and the return value
            // reports whether the action was handled.
            return new Action.Builder()
                    .fromAction(getDynappAction())
                    .setAction("view-booking-form")
                    .setSelection(page)
                    .setOriginAffinity(getOriginAffinity())
                    .buildAndHandle(getActivity());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    /**
     * When a swipe starts, every page takes the scroll position of the page shown.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        // Any state other than idle triggers the alignment, and a pager with no pages is skipped.
        if (state != 0 && adapter.getCount() > 0) {
            adapter.updateListPositions(pager);
        }
    }
}
