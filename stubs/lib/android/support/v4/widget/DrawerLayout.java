// Stand-in for the support library's DrawerLayout: a FrameLayout whose children with a start/end layout gravity are drawers, laid out off screen while closed.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

public class DrawerLayout extends FrameLayout {
    private final Set<View> open = new HashSet<>();
    private DrawerListener listener;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    /** isDrawerOpen */
    public boolean g(int gravity) {
        return open.contains(drawer(gravity));
    }

    /** openDrawer */
    public void e(int gravity) {
        View drawer = drawer(gravity);
        // A missing drawer is ignored here, whereas the support library throws
        // IllegalArgumentException. The listener is told at once here, whereas the support library
        // tells it after the open animation.
        if (drawer != null && open.add(drawer)) {
            requestLayout();
            if (listener != null) {
                listener.onDrawerOpened(drawer);
            }
        }
    }

    /** closeDrawer */
    public void f(int gravity) {
        View drawer = drawer(gravity);
        // Here too a missing drawer is ignored instead of throwing.
        if (drawer != null && open.remove(drawer)) {
            requestLayout();
            if (listener != null) {
                listener.onDrawerClosed(drawer);
            }
        }
    }

    /** Gravity.LEFT or RIGHT for a drawer, 0 for content. */
    private int side(int gravity) {
        int horizontal = gravity == -1 ? 0 : Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return horizontal == Gravity.LEFT || horizontal == Gravity.RIGHT ? horizontal : 0;
    }

    private int side(View child) {
        return side(((FrameLayout.LayoutParams) child.getLayoutParams()).gravity);
    }

    private View drawer(int gravity) {
        int side = side(gravity);
        for (int i = 0; side != 0 && i < getChildCount(); i++) {
            if (side(getChildAt(i)) == side) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int side = side(child);
            if (side != 0 && !open.contains(child)) {
                child.offsetLeftAndRight(side == Gravity.LEFT ? -child.getRight() : getWidth() - child.getLeft());
            }
        }
    }

    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }
}
