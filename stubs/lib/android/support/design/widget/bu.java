// Stand-in for the design library's TabLayout (obfuscated name bu): a row of tab views bound to a ViewPager, with a bar under the selected one.
package android.support.design.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v4.view.bk;
import android.support.v4.view.du;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The pager's scroll offset is ignored here, since onPageScrolled is empty, so the bar and scroll
 * position jump to a tab only when its page is selected; the support library's TabLayout moves its
 * indicator along with a swipe.
 */
public class bu extends HorizontalScrollView {
    public static final int MODE_SCROLLABLE = 0;
    public static final int MODE_FIXED = 1;
    public static final int GRAVITY_FILL = 0;
    public static final int GRAVITY_CENTER = 1;

    private final LinearLayout strip;
    private final List<cc> tabs = new ArrayList<>();
    private final Paint indicator = new Paint();
    private int mode = MODE_FIXED;
    private int gravity = GRAVITY_FILL;
    private int selected;
    private ColorStateList textColors;
    private ViewPager pager;

    private final du pageListener = new du() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            select(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public bu(Context context) {
        this(context, null);
    }

    public bu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public bu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        applyModeAndGravity();
    }

    public int getTabCount() {
        return tabs.size();
    }

    public cc getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public int getTabMode() {
        return mode;
    }

    public void setTabMode(int mode) {
        if (mode != this.mode) {
            this.mode = mode;
            applyModeAndGravity();
        }
    }

    public int getTabGravity() {
        return gravity;
    }

    public void setTabGravity(int gravity) {
        if (gravity != this.gravity) {
            this.gravity = gravity;
            applyModeAndGravity();
        }
    }

    /** Fixed filling tabs share the width; otherwise they take their own width, centred if asked. */
    private void applyModeAndGravity() {
        boolean fill = mode == MODE_FIXED && gravity == GRAVITY_FILL;
        setFillViewport(mode == MODE_FIXED);
        strip.setGravity(gravity == GRAVITY_CENTER ? Gravity.CENTER_HORIZONTAL : Gravity.START);
        for (cc tab : tabs) {
            tab.view.setLayoutParams(new LinearLayout.LayoutParams(fill ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, fill ? 1 : 0));
        }
    }

    /** One tab per page, titled by the adapter; a tab click turns the pager to its page. */
    public void setupWithViewPager(final ViewPager viewPager) {
        tabs.clear();
        strip.removeAllViews();
        bk adapter = viewPager.getAdapter();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            final int position = i;
            TextView view = new TextView(getContext());
            view.setText(adapter.getPageTitle(i));
            view.setGravity(Gravity.CENTER);
            view.setPadding(padding, 0, padding, 0);
            if (textColors != null) {
                view.setTextColor(textColors);
            }
            view.setOnClickListener(v -> viewPager.setCurrentItem(position));
            tabs.add(new cc(view));
            strip.addView(view);
        }
        if (pager != viewPager) {
            pager = viewPager;
            viewPager.a(pageListener);
        }
        applyModeAndGravity();
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        selected = position;
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).view.setSelected(i == position);
        }
        if (position < tabs.size()) {
            View tab = tabs.get(position).view;
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    public void setTabTextColors(int normalColor, int selectedColor) {
        textColors = new ColorStateList(new int[][] {{android.R.attr.state_selected}, {}}, new int[] {selectedColor, normalColor});
        for (cc tab : tabs) {
            tab.view.setTextColor(textColors);
        }
    }

    public void setSelectedTabIndicatorColor(int color) {
        indicator.setColor(color);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (selected < tabs.size()) {
            View tab = tabs.get(selected).view;
            float height = 2 * getResources().getDisplayMetrics().density;
            // The bar is drawn straight under the selected tab with no animation between tabs,
            // unlike the library, which slides it there.
            canvas.drawRect(strip.getLeft() + tab.getLeft(), getHeight() - height, strip.getLeft() + tab.getRight(), getHeight(), indicator);
        }
    }
}
