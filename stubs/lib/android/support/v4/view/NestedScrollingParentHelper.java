// Stand-in for the support library's NestedScrollingParentHelper: keeps the axes of the nested scroll under way.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public class NestedScrollingParentHelper {
    private int axes;

    public NestedScrollingParentHelper(ViewGroup viewGroup) {
    }

    public void onNestedScrollAccepted(View child, View target, int axes) {
        this.axes = axes;
    }

    public void onStopNestedScroll(View target) {
        axes = 0;
    }

    public int getNestedScrollAxes() {
        return axes;
    }
}
