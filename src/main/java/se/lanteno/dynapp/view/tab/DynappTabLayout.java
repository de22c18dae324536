/*
 * Picks the tab layout on every layout pass: if all tabs at their minimum width would overflow the
 * view, the tabs become scrollable and centred, otherwise fixed and filling the width. It also
 * attaches state-tinted icons to tabs by position. addIcons only reaches tabs that getTabAt
 * already returns, so it has to run after the tabs exist.
 */
package se.lanteno.dynapp.view.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.design.widget.bu;
import android.support.design.widget.cc;
import android.support.v4.b.a.a_2;
import android.util.AttributeSet;

import java.util.List;

import se.lanteno.dynapp.R;

public class DynappTabLayout extends bu {
    public DynappTabLayout(Context context) {
        super(context);
    }

    public DynappTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynappTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The minimum needed width grows with the tab count. With a 72 px dimension and 5 tabs,
        // min is 360, so a 320 px wide view switches to scrollable mode.
        float min = getResources().getDimension(R.dimen.design_tab_scrollable_min_width) * getTabCount();
        getTabMode();
        getTabGravity();

        if (min > getWidth()) {
            setTabGravity(GRAVITY_CENTER);
            setTabMode(MODE_SCROLLABLE);
        } else {
            setTabGravity(GRAVITY_FILL);
            setTabMode(MODE_FIXED);
        }
    }

    /**
     * A null or empty list does nothing. A null entry is skipped, but the index still advances, so
     * icon i always pairs with tab i.
     */
    public void addIcons(List<Drawable> drawables, int defaultColor, int selectedColor) {
        if (drawables == null || drawables.isEmpty()) {
            return;
        }

        // The order (unselected first, then selected) must match the order of the state sets in
        // getIconStateList, because ColorStateList pairs states and colors by index.
        int[] colors = new int[]{defaultColor, selectedColor};
        for (int i = 0; i < drawables.size(); ++i) {
            Drawable drawable = drawables.get(i);
            if (drawable != null) {
                // Tint the icon with the selected/unselected state colors
                a_2.a(drawable, getIconStateList(colors));
                addIcon(drawable, i);
            }
        }
    }

    private ColorStateList getIconStateList(int[] colors) {
        // The negated attribute matches any state that is not selected. Each drawable state
        // therefore hits exactly one of the two entries.
        int[][] states = new int[][]{new int[]{-android.R.attr.state_selected}, new int[]{android.R.attr.state_selected}};
        return new ColorStateList(states, colors);
    }

    private void addIcon(Drawable drawable, int i) {
        // Positions with no tab are skipped, so extra icons are ignored.
        cc tab = getTabAt(i);
        if (tab != null) {
            tab.a(drawable);
        }
    }
}
