/*
 * Supplies a ViewPager with pages taken from a fixed list of ListView objects, and can copy the
 * scroll position of the shown page to every page. savePosition stores the first visible row and
 * its pixel offset in two shared fields, and loadPosition applies them to a list, so savePosition
 * must run first. updateListPositions calls them in that order.
 */
package se.lanteno.dynapp.view.booking;

import android.support.v4.view.ViewPager;
import android.support.v4.view.bk;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Pager adapter over a fixed list of list views, able to keep their scroll positions in sync.
 */
public class BookingPagerAdapter extends bk {

    private ArrayList pages;

    /**
     * Both stay -1 until savePosition has run once.
     */
    private int firstPosition = -1;
    private int offset = -1;

    public BookingPagerAdapter(ArrayList pages) {
        this.pages = pages;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ListView result = null;
        if(pages == null) return null;

        // The list must hold ListView objects, or this cast throws.
        result = (ListView) pages.get(position);
        container.addView(result);
        return result;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        if(pages != null) return pages.size();
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page's view and its key object are the same ListView, so an equals check is enough.
        return view.equals(object);
    }

    public void savePosition(int item) {
        ListView list = (ListView) pages.get(item);
        firstPosition = list.getFirstVisiblePosition();
        View top = list.getChildAt(0);
        // The top row's edge relative to the list. For example, a row scrolled 12 px out of view
        // gives -12, which setSelectionFromTop restores exactly. An empty list gives 0.
        offset = (top == null) ? 0 : top.getTop();
    }

    public void loadPosition(ListView list) {
        list.setSelectionFromTop(firstPosition, offset);
    }

    public void updateListPositions(ViewPager pager) {
        savePosition(pager.getCurrentItem());
        // The source page is in the loop as well and gets its own position back.
        for(ListView list: (ArrayList<ListView>) pages)
            loadPosition(list);
    }
}
