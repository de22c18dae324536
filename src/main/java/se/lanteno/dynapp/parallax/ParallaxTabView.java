/*
 * A tab-strip LinearLayout with the same touch handling as ParallaxScrollView. Releases notify an
 * OnScrollChangedListener, and touches above the top padding are declined on Honeycomb and later.
 */
package se.lanteno.dynapp.parallax;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ParallaxTabView extends LinearLayout {
    private static final String TAG = ParallaxTabView.class.getSimpleName();
    private OnScrollChangedListener listener;

    public ParallaxTabView(Context context) {
        super(context);
    }

    public ParallaxTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ParallaxTabView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Replaces the strip's whole background with the given drawable.
     */
    public void setTabBackground(Drawable newBackground) {
        setBackgroundDrawable(newBackground);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        boolean res;
        // Before Honeycomb the touch is handled plainly, with no release notification and no
        // filtering.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            res = super.onTouchEvent(ev);
        } else {
            if (ev.getAction() == MotionEvent.ACTION_UP && listener != null) {
                listener.resetHeader();
            }

            // With paddingTop 120 and scrollY 0, a touch at y 80 returns false and is not handled
            // by the strip.
            res = getPaddingTop() - getScrollY() <= ev.getY() ? super.onTouchEvent(ev) : false;
        }

        return res;
    }

    /**
     * With null, release notifications stop.
     */
    public void setListener(OnScrollChangedListener listener) {
        this.listener = listener;
        invalidate();
    }
}
