// Stand-in for the support library's NestedScrollingChildHelper: talks to the view's parents, never back to the view itself.
package android.support.v4.view;

import android.view.View;
import android.view.ViewParent;

public class NestedScrollingChildHelper {
    private final View view;
    private ViewParent parent;
    private boolean enabled;

    public NestedScrollingChildHelper(View view) {
        this.view = view;
    }

    public void setNestedScrollingEnabled(boolean enabled) {
        if (this.enabled) {
            // This stops the helper's own scroll, whereas the support library calls the view's
            // stopNestedScroll, so a view that overrides that method is bypassed here.
            stopNestedScroll();
        }
        this.enabled = enabled;
    }

    public boolean isNestedScrollingEnabled() {
        return enabled;
    }

    public boolean hasNestedScrollingParent() {
        return parent != null;
    }

    /** Finds the nearest parent that takes the scroll. */
    public boolean startNestedScroll(int axes) {
        if (parent != null) {
            return true;
        }
        if (enabled) {
            View child = view;
            for (ViewParent p = view.getParent(); p != null; p = p.getParent()) {
                if (p.onStartNestedScroll(child, view, axes)) {
                    parent = p;
                    p.onNestedScrollAccepted(child, view, axes);
                    return true;
                }
                if (p instanceof View) {
                    child = (View) p;
                }
            }
        }
        return false;
    }

    public void stopNestedScroll() {
        if (parent != null) {
            parent.onStopNestedScroll(view);
            parent = null;
        }
    }

    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        if (enabled && parent != null && (dxConsumed != 0 || dyConsumed != 0 || dxUnconsumed != 0 || dyUnconsumed != 0)) {
            int[] start = location(offsetInWindow);
            parent.onNestedScroll(view, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
            moved(offsetInWindow, start);
            return true;
        }
        // This stub zeroes offsetInWindow whenever nothing is dispatched, whereas the support
        // library zeroes it only when nested scrolling is enabled, a parent exists and all deltas
        // are zero.
        moved(offsetInWindow, null);
        return false;
    }

    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        if (enabled && parent != null && (dx != 0 || dy != 0)) {
            int[] start = location(offsetInWindow);
            if (consumed == null) {
                consumed = new int[2];
            }
            consumed[0] = 0;
            consumed[1] = 0;
            parent.onNestedPreScroll(view, dx, dy, consumed);
            moved(offsetInWindow, start);
            return consumed[0] != 0 || consumed[1] != 0;
        }
        moved(offsetInWindow, null);
        return false;
    }

    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return enabled && parent != null && parent.onNestedFling(view, velocityX, velocityY, consumed);
    }

    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return enabled && parent != null && parent.onNestedPreFling(view, velocityX, velocityY);
    }

    private int[] location(int[] offsetInWindow) {
        int[] start = new int[2];
        if (offsetInWindow != null) {
            view.getLocationInWindow(start);
        }
        return start;
    }

    /** Writes how far the view moved in its window since start (or nothing, with no start). */
    private void moved(int[] offsetInWindow, int[] start) {
        if (offsetInWindow != null) {
            if (start != null) {
                view.getLocationInWindow(offsetInWindow);
                offsetInWindow[0] -= start[0];
                offsetInWindow[1] -= start[1];
            } else {
                offsetInWindow[0] = 0;
                offsetInWindow[1] = 0;
            }
        }
    }
}
