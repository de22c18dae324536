// Stand-in for the support library's NestedScrollingChildHelper (obfuscated name bg).
package android.support.v4.view;

import android.view.View;

public class bg extends NestedScrollingChildHelper {

    public bg(View view) {
        super(view);
    }

    /** setNestedScrollingEnabled */
    public void a(boolean enabled) {
        setNestedScrollingEnabled(enabled);
    }

    /** isNestedScrollingEnabled */
    public boolean a() {
        return isNestedScrollingEnabled();
    }

    /** startNestedScroll */
    public boolean a(int axes) {
        return startNestedScroll(axes);
    }

    /** stopNestedScroll */
    public void c() {
        stopNestedScroll();
    }

    /** hasNestedScrollingParent */
    public boolean b() {
        return hasNestedScrollingParent();
    }

    /** onDetachedFromWindow */
    public void d() {
        // The support library calls the view's stopNestedScroll here, which a view may override;
        // this stub stops the helper's scroll directly.
        stopNestedScroll();
    }

    /** dispatchNestedScroll */
    public boolean a(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    /** dispatchNestedPreScroll */
    public boolean a(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    /** dispatchNestedFling */
    public boolean a(float velocityX, float velocityY, boolean consumed) {
        return dispatchNestedFling(velocityX, velocityY, consumed);
    }

    /** dispatchNestedPreFling */
    public boolean a(float velocityX, float velocityY) {
        return dispatchNestedPreFling(velocityX, velocityY);
    }
}
