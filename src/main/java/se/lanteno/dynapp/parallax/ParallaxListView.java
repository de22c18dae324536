/*
 * A list that takes part in nested scrolling as a child and filters its own touches for the
 * parallax setup. Each NestedScrollingChild method forwards to one NestedScrollingChildHelper,
 * which is created and enabled in init. The helper passes scroll and fling deltas to the
 * nested-scrolling parent, such as ParallaxLayout, whose pre-scroll can consume part of a drag
 * before the list scrolls. On touch it reports a finger lift to the OnScrollChangedListener, then
 * handles only touches at or below the first visible row. Unlike the grid, it applies the filter
 * without any platform version check.
 */
package se.lanteno.dynapp.parallax;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ParallaxListView extends ListView implements NestedScrollingChild {

    /**
     * Holds the nested-scrolling parent link; every NestedScrollingChild override below delegates
     * to it.
     */
    private NestedScrollingChildHelper nestedScrollingChildHelper;
    private OnScrollChangedListener listener;

    public ParallaxListView(Context context) {
        super(context);
        init();
    }

    public ParallaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ParallaxListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from every constructor, so the helper exists before any delegating call, and nested
     * scrolling starts out enabled.
     */
    private void init() {
        nestedScrollingChildHelper = new NestedScrollingChildHelper(this);
        nestedScrollingChildHelper.setNestedScrollingEnabled(true);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedScrollingChildHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedScrollingChildHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedScrollingChildHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedScrollingChildHelper.stopNestedScroll();

    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedScrollingChildHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed,
                                        int dyConsumed,
                                        int dxUnconsumed,
                                        int dyUnconsumed,
                                        int offsetInWindow[]) {
        return nestedScrollingChildHelper.dispatchNestedScroll(
                dxConsumed,
                dyConsumed,
                dxUnconsumed,
                dyUnconsumed,
                offsetInWindow
        );
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx,
                                    int dy,
                                    int[] consumed,
                                    int[] offsetInWindow) {
        return nestedScrollingChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX,
                                       float velocityY,
                                       boolean consumed) {
        return nestedScrollingChildHelper.dispatchNestedFling( velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollingChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    /**
     * Replaces the list's whole background with the given drawable.
     */
    public void setListBackground(Drawable newBackground) {
        setBackgroundDrawable(newBackground);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // The lift is reported before the position check, so a release anywhere lets the listener
        // start its header reset.
        if (ev.getAction() == MotionEvent.ACTION_UP && listener != null) {
            listener.resetHeader();
        }
        // A touch above the first row's top edge, in list coordinates, is returned unconsumed. An
        // empty list declines every touch.
        if (getChildCount() > 0 && getChildAt(0).getY() <= ev.getY()) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    /**
     * Usually the ParallaxLayout. With null, no release is reported.
     */
    public void setListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }


}
