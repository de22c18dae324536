/*
 * A FrameLayout that acts as the nested-scrolling parent for a header (child 0) and a scrolling
 * content view (child 1). It moves the header at half speed and zooms it on pull-down overscroll.
 * With parallax on, the content overlaps the header and the list given to setListView is
 * translated to headerHeight plus scrollY; with it off, the content is laid out below the header.
 * onNestedPreScroll and onNestedScroll update scrollY and totalOverscroll, and
 * updateListviewPosition pushes each new list offset to the ContentPositionChangedListener
 * objects. A release reported through resetHeader animates the zoom away, onAnimationEnd clears
 * the overscroll state, and setScrollPage keeps a separate scrollY for each page number.
 */
package se.lanteno.dynapp.parallax;

import android.animation.Animator;
import android.content.Context;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.LinkedList;

public class ParallaxLayout extends FrameLayout implements Animator.AnimatorListener, NestedScrollingParent, OnScrollChangedListener{

    private static final String TAG = ParallaxLayout.class.getSimpleName();
    private NestedScrollingParentHelper nestedScrollingParentHelper;
    private ViewGroup listView;
    /**
     * Set by the first pull past the top in onNestedScroll; cleared when the overscroll is
     * scrolled back, when the reset animation ends, or when no header is measured. While true, it
     * blocks the scrollY branches of onNestedPreScroll and the layout-time offset.
     */
    private boolean overScrolling;
    /**
     * Accumulated pull-down distance in pixels, built from half of each unconsumed delta; it
     * drives the header's scale and the list offset.
     */
    private int totalOverscroll = 0;
    /**
     * Measured height of child 0, refreshed in onMeasure only when there are exactly two children.
     */
    private int headerHeight;
    /**
     * Parallax offset: zero at rest and negative as content scrolls up over the header. The header
     * moves by half of it.
     */
    private int scrollY = 0;
    private boolean parallaxEnabled;
    /**
     * The key under which setScrollPage saves scrollY before switching pages.
     */
    private int currentPage = 0;
    private boolean zoomEnabled;

    /**
     * A raw list of ContentPositionChangedListener objects; duplicates are kept, and each copy is
     * notified.
     */
    private LinkedList contentPositionListeners = new LinkedList();
    /**
     * Maps a boxed page number to that page's saved scrollY.
     */
    private HashMap scrollStates = new HashMap();

    public ParallaxLayout(Context context) {
        super(context);
        init();
    }

    public ParallaxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ParallaxLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        nestedScrollingParentHelper = new NestedScrollingParentHelper(this);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Accepts only a scroll whose axes are exactly vertical; a combined horizontal and
        // vertical request is declined.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        nestedScrollingParentHelper.onNestedScrollAccepted(child, target, axes);
    }

    @Override
    public void onStopNestedScroll(View child) {
        nestedScrollingParentHelper.onStopNestedScroll(child);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Zoom handling needs both the zoom flag and parallax, which in turn needs a list.
        if (!getZoomEnabled() || !parallaxEnabled()) {
            return;
        }
        View headerView = getHeaderView();
        // Without a measured header no zoom is applied, and the overscroll flag is cleared so
        // pre-scroll returns to normal scrolling.
        if (headerView == null || headerView.getHeight() == 0) {
            overScrolling = false;
            return;
        }
        // A negative unconsumed dy means the child is already at its top and the finger keeps
        // pulling down. Half the leftover is added, truncated: with headerHeight 300 and
        // dyUnconsumed -40, totalOverscroll grows by 20, the scale becomes 1 + 20/300 ≈ 1.067, the
        // header shifts by 10 and the list sits at 320.
        if (dyUnconsumed < 0) {
            scrollY = 0;
            if (!overScrolling) overScrolling = true;
            totalOverscroll -= dyUnconsumed / 2;
            float ratio = 1f + (float) totalOverscroll / (float) headerHeight;
            headerView.setScaleX(ratio);
            headerView.setScaleY(ratio);
            headerView.setTranslationY(totalOverscroll / 2);
            updateListviewPosition(headerHeight + totalOverscroll);
        } else {
            // A zero or positive leftover is added to scrollY, which can make scrollY positive.
            scrollY += dyUnconsumed;
        }
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        // Flings are never consumed here, so the child flings on its own.
        return false;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public int getNestedScrollAxes() {
        return nestedScrollingParentHelper.getNestedScrollAxes();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With any number of children other than two, this measures as a plain FrameLayout.
        if (getChildCount() != 2) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            measureChild(getHeaderView(), widthMeasureSpec, heightMeasureSpec);
            headerHeight = getHeaderView().getMeasuredHeight();

            // With parallax, the content gets the full height and sits under the header, shifted
            // down by translation. Otherwise the header's height is passed as used height, so the
            // content gets only the rest.
            if (parallaxEnabled()) {
                measureChild(getContentView(), widthMeasureSpec, heightMeasureSpec);
            } else {
                measureChildWithMargins(getContentView(),
                        widthMeasureSpec,
                        0,
                        heightMeasureSpec,
                        getHeaderView().getMeasuredHeight());
            }
            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        if (getChildCount() != 2) {
            super.onLayout(changed, left, top, right, bottom);
        } else {
            View headerView = getHeaderView();
            View contentView = getContentView();

            layoutView(headerView, 0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
            if (parallaxEnabled()) {
                layoutView(contentView, 0, 0, contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
            } else {
                // Without parallax, the content starts at the header's measured bottom.
                layoutView(contentView,
                        0,
                        headerView.getMeasuredHeight(),
                        contentView.getMeasuredWidth(),
                        contentView.getMeasuredHeight());
            }

            // Reapplies the current scrollY after each layout, using the freshly measured
            // headerHeight. It is skipped while overscrolling, so layout does not overwrite the
            // zoom or the reset animation. The offset is clamped at 0: with headerHeight 300 and
            // scrollY -350, the list sits at 0.
            if (parallaxEnabled() && listView != null && !overScrolling) {
                getHeaderView().setTranslationY(scrollY / 2f);
                int newYOffset = headerHeight + scrollY;
                updateListviewPosition(newYOffset < 0 ? 0 : newYOffset);
            }
        }
    }

    private void layoutView(View view, int left, int top, int width, int height) {
        // The layout params must be MarginLayoutParams, as FrameLayout's own are. Only the left
        // and top margins shift the child; its size stays the measured one.
        ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) view.getLayoutParams();
        int childLeft = left + layoutParams.leftMargin;
        int childTop = top + layoutParams.topMargin;
        view.layout(childLeft, childTop, childLeft + width, childTop + height);
    }

    public void setListView(ViewGroup newListView) {
        this.listView = newListView;
    }

    /**
     * Example: page 0 is saved at scrollY -120, switching to an unseen page 2 gives 0, and
     * switching back restores -120. The new offset is applied only when a list is set.
     */
    public void setScrollPage(int page) {
        scrollStates.put(currentPage, scrollY);
        if (scrollStates.containsKey(page)) {
            scrollY = (Integer) scrollStates.get(page);
        } else {
            scrollY = 0;
        }

        currentPage = page;

        if (listView != null) {
            updateScrollState();
        }
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // With the parallax flag off, or with an empty list, nothing is consumed and listeners are
        // told the offset is 0.
        if (!parallaxEnabled || listView.getChildCount() <= 0) {
            for (Object contentPositionListener : contentPositionListeners) {
                ContentPositionChangedListener listener = (ContentPositionChangedListener) contentPositionListener;
                listener.verticalPositionChanged(0);
            }
            return;
        }

        // Taken when the scroll leaves scrollY negative, in either direction. Example:
        // headerHeight 300, scrollY -100 and dy 50 consume 50, giving scrollY -150, a header shift
        // of -75 and a list offset of 150.
        if (!overScrolling && scrollY - dy < 0) {
            if (headerHeight > dy - scrollY) {
                consumed[1] = Math.min(dy, headerHeight + scrollY);
            }
            scrollY = scrollY - dy;
            updateScrollState();
        } else if (!overScrolling && dy < 0 && scrollY < 0) {
            consumed[1] = scrollY;
            scrollY = 0;
            updateScrollState();
        } else if (dy > 0) {
            totalOverscroll -= dy;
            if (totalOverscroll < 0) {
                consumed[1] = totalOverscroll + dy;
                totalOverscroll = 0;
                overScrolling = false;
            } else {
                consumed[1] = dy;
            }
            // When totalOverscroll reaches 0, the ratio is 1, so the header returns to its normal
            // scale.
            float ratio = 1f + (float) totalOverscroll / (float) headerHeight;
            View headerView = getHeaderView();
            headerView.setScaleX(ratio);
            headerView.setScaleY(ratio);
            headerView.setTranslationY(totalOverscroll / 2);

            updateListviewPosition(headerHeight + totalOverscroll);
        }
    }

    private void updateScrollState() {
        // Uses integer halving: a scrollY of -75 moves the header by -37.
        getHeaderView().setTranslationY(scrollY / 2);
        int newYOffset = headerHeight + scrollY;
        updateListviewPosition(newYOffset < 0 ? 0 : newYOffset);
    }

    @Override
    public void resetHeader() {
        // Acts only while a zoom is in progress; otherwise a release changes nothing.
        if (getZoomEnabled() && parallaxEnabled() && overScrolling) {
            // The header animation has no listener of its own. Completion is tracked through the
            // list animation, which runs for the same 300 ms.
            getHeaderView().animate()
                    .setDuration(300)
                    .scaleX(1f)
                    .scaleY(1f)
                    .translationY(0)
                    .start();

            for (Object contentPositionListener : contentPositionListeners) {
                ContentPositionChangedListener listener = (ContentPositionChangedListener) contentPositionListener;
                listener.animationHasStarted();
            }

            // overScrolling stays true until onAnimationEnd, which keeps onLayout from overwriting
            // the animated translation.
            listView.animate()
                    .setDuration(300)
                    .translationY(headerHeight)
                    .setListener(this)
                    .start();
        }
    }

    /**
     * The single place that moves the list; every listener receives the same pixel offset.
     */
    private void updateListviewPosition(int yValue) {
        listView.setTranslationY(yValue);
        for (Object contentPositionListener : contentPositionListeners) {
            ContentPositionChangedListener listener = (ContentPositionChangedListener) contentPositionListener;
            listener.verticalPositionChanged(yValue);
        }

    }

    /**
     * Children play their roles by order: index 0 is the header and index 1 is the content; a
     * missing child returns null.
     */
    private View getHeaderView() {
        return getChildAt(0);
    }

    private View getContentView() {
        return getChildAt(1);
    }

    /**
     * Parallax needs both the flag and a list to translate.
     */
    private boolean parallaxEnabled() {
        return parallaxEnabled && listView != null;
    }

    /**
     * Measure and placement of the content depend on this flag, so a new layout pass is requested.
     */
    public void setParallaxEnabled(boolean enabled) {
        parallaxEnabled = enabled;
        requestLayout();
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
        requestLayout();
    }

    private boolean getZoomEnabled() {
        return zoomEnabled;
    }

    public void addContentPositionListener(ContentPositionChangedListener listener) {
        contentPositionListeners.add(listener);
    }

    /**
     * The start, cancel and repeat callbacks need no handling here.
     */
    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Listeners hear of the end first; then the list is pinned at headerHeight and the
        // overscroll state is cleared, so normal scrolling resumes.
        for (Object contentPositionListener : contentPositionListeners) {
            ContentPositionChangedListener listener = (ContentPositionChangedListener) contentPositionListener;
            listener.animationHasEnded();
        }
        updateListviewPosition(headerHeight);
        overScrolling = false;
        totalOverscroll = 0;
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
