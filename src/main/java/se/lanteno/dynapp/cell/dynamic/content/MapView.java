/*
 * Hosts a map in a FrameLayout and takes part in nested scrolling by forwarding each nested-scroll
 * call to a helper field. On its first attach to a window it adds a map fragment into itself,
 * using its own generated id as the container, and registers itself with that fragment. When
 * onMapReady delivers the map, and again on every later setPosition call, update hands the map and
 * the stored coordinates to the one registered MapListener.
 */
package se.lanteno.dynapp.cell.dynamic.content;

import android.content.Context;
import android.support.v4.app.al;
import android.support.v4.app.as;
import android.support.v4.view.bf;
import android.support.v4.view.bg;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.c_2;
import com.google.android.gms.maps.m;
import com.google.android.gms.maps.n;

import java.util.UUID;

import se.lanteno.dynapp.cell.dynamic.PositionView;
import se.lanteno.dynapp.util.AppUtil;

public class MapView extends FrameLayout implements bf, m, PositionView {
    /**
     * Generated once per class load, so every MapView instance adds its fragment under the same
     * tag.
     */
    private static final String MAP_FRAGMENT_TAG = UUID.randomUUID().toString();

    private double latitude;
    private double longitude;
    private c_2 map;
    private final bg nestedScrollingChildHelper;
    private MapListener listener;
    private n mapFragment;

    public MapView(Context context) {
        super(context);
        // A generated id is needed because the fragment transaction in onAttachedToWindow uses
        // this id as the container.
        setId(AppUtil.generateViewId());
        this.nestedScrollingChildHelper = new bg(this);
    }

    /**
     * Holds a single listener, and a second call replaces the first. It has to be set before the
     * map arrives, because update calls it whenever the map is present.
     */
    public void addListener(MapListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The context must be this activity type, or the cast throws. The fragment is added on
        // the first attach only and kept for later attaches.
        if (mapFragment == null) {
            al activity = (al) getContext();
            as fm = activity.getSupportFragmentManager();
            mapFragment = n.a();
            fm.a()
                    .a(getId(), mapFragment, MAP_FRAGMENT_TAG)
                    .b();
            mapFragment.a(this);
        }
    }

    @Override
    public void onMapReady(c_2 googleMap) {
        this.map = googleMap;
        // Nested scrolling is switched on only here, once the map exists.
        setNestedScrollingEnabled(true);
        update();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                {
                    // When user starts to drag map, we want to block scrolling of parent view
                    this.nestedScrollingChildHelper.a(View.SCROLL_AXIS_HORIZONTAL | View.SCROLL_AXIS_VERTICAL);
                    break;
                }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                {
                    // When user stops to drag map, we want to unblock scrolling of parent view
                    this.nestedScrollingChildHelper.c();
                    break;
                }
        }
        // Always returns false, so touches are never taken from the children and still reach the
        // map. This method only observes where a gesture starts and ends.
        return false;
    }

    @Override
    public void setPosition(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        update();
    }

    /**
     * Does nothing until the map has arrived. Example: if onMapReady fires before setPosition, the
     * listener first receives 0.0, 0.0 (the field defaults) and then receives the real coordinates
     * on the later setPosition call.
     */
    private void update() {
        if (map != null) {
            listener.mapReady(map, latitude, longitude);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        nestedScrollingChildHelper.d();
    }

    /**
     * This and the following nested-scroll overrides each pass straight through to the helper
     * field and return its result unchanged.
     */
    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return this.nestedScrollingChildHelper.a(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return this.nestedScrollingChildHelper.a(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return this.nestedScrollingChildHelper.a(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return this.nestedScrollingChildHelper.a(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return this.nestedScrollingChildHelper.b();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return this.nestedScrollingChildHelper.a();
    }

    @Override
    public void setNestedScrollingEnabled(final boolean enabled) {
        this.nestedScrollingChildHelper.a(enabled);
    }

    @Override
    public boolean startNestedScroll(final int axes) {
        return this.nestedScrollingChildHelper.a(axes);
    }

    @Override
    public void stopNestedScroll() {
        this.nestedScrollingChildHelper.c();
    }

    public interface MapListener {
        void mapReady(c_2 googleMap, double latitude, double longitude);
    }

}
