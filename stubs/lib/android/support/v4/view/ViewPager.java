// Stand-in for the support library's ViewPager: shows one page at a time, keeps the pages beside it and turns pages on a swipe.
package android.support.v4.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends ViewGroup {
    /** The adapter's objects of the pages that exist, by position. */
    private final SparseArray<Object> items = new SparseArray<>();
    private final List<du> listeners = new ArrayList<>();
    private du listener;
    private bk adapter;
    private int current;
    private int pageMargin;
    private float downX;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(bk adapter) {
        if (this.adapter != null) {
            for (int i = 0; i < items.size(); i++) {
                this.adapter.destroyItem(this, items.keyAt(i), items.valueAt(i));
            }
            this.adapter.finishUpdate(this);
            items.clear();
        }
        this.adapter = adapter;
        current = 0;
        requestLayout();
    }

    public bk getAdapter() {
        return adapter;
    }

    /** addOnPageChangeListener */
    public void a(du l) {
        listeners.add(l);
    }

    public void setOnPageChangeListener(du l) {
        listener = l;
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        a(item, false);
    }

    /** setCurrentItem(item, smoothScroll); the page is turned at once. */
    public void a(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != current;
        current = item;
        if (getWidth() > 0) {
            populate();
            scrollTo(current * (getWidth() + pageMargin), 0);
        }
        // Listeners here get only onPageSelected; the support library also calls onPageScrolled
        // and onPageScrollStateChanged while the pages move, and this stub never calls them.
        if (changed) {
            if (listener != null) {
                listener.onPageSelected(item);
            }
            for (du l : listeners) {
                l.onPageSelected(item);
            }
        }
    }

    public void setPageMargin(int margin) {
        pageMargin = margin;
        requestLayout();
    }

    /** Makes the current page and its neighbours, and lets the adapter drop the others. */
    private void populate() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = items.size() - 1; i >= 0; i--) {
            int position = items.keyAt(i);
            if (position >= count || Math.abs(position - current) > 1) {
                adapter.destroyItem(this, position, items.valueAt(i));
                items.removeAt(i);
            }
        }
        for (int position = Math.max(0, current - 1); position < Math.min(count, current + 2); position++) {
            if (items.indexOfKey(position) < 0) {
                items.put(position, adapter.instantiateItem(this, position));
            }
        }
        if (current < count) {
            adapter.setPrimaryItem(this, current, items.get(current));
        }
        adapter.finishUpdate(this);
    }

    private int positionOf(View child) {
        for (int i = 0; adapter != null && i < items.size(); i++) {
            if (adapter.isViewFromObject(child, items.valueAt(i))) {
                return items.keyAt(i);
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        populate();
        int w = MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(w, h);
        }
    }

    /** Page p lies p page widths to the right; the pager scrolls to the current one. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int page = r - l + pageMargin;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = positionOf(child);
            if (position >= 0) {
                int left = getPaddingLeft() + position * page;
                child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            }
        }
        scrollTo(current * page, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        // Only horizontal distance is checked here; the support library also declines the drag
        // when the move is mostly vertical or a child can scroll horizontally.
        boolean drag = ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
        if (drag && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return drag;
    }

    /** The pages follow the finger; a swipe over a third of the width turns the page. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                scrollTo(current * (getWidth() + pageMargin) - (int) dx, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float third = getWidth() / 3f;
                a(dx < -third ? current + 1 : dx > third ? current - 1 : current, true);
                break;
        }
        return true;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("superState", super.onSaveInstanceState());
        state.putInt("position", current);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A state that is not a Bundle throws ClassCastException here, whereas the support library
        // hands such a state to the superclass.
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("superState"));
        // With no adapter yet, a() returns at once and the saved position is lost; the support
        // library keeps the position and applies it when setAdapter is called later.
        a(bundle.getInt("position"), false);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams() {
            super(MATCH_PARENT, MATCH_PARENT);
        }
    }
}
