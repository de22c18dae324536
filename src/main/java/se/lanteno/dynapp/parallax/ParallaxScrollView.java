/*
 * A NestedScrollView that paints an optional extra background behind its child, following the
 * scroll, and declines touches in its top padding area. On release it notifies an
 * OnScrollChangedListener, as the other parallax views do.
 */
package se.lanteno.dynapp.parallax;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.widget.NestedScrollView;
import android.view.MotionEvent;

public class ParallaxScrollView extends NestedScrollView {

    private static final String TAG = ParallaxScrollView.class.getSimpleName();
    private Drawable extraBackground;
    private OnScrollChangedListener listener;


    public ParallaxScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The translated y position of the child
        if(extraBackground != null) {
            // The top edge is the child's top, but never above minus half the top padding; with
            // paddingTop 300 and a child top of 300, it is 300. The bottom grows by getScrollY, so
            // the drawable covers content scrolled into view.
            int translateY = Math.max(getPaddingTop() * -1 / 2, getChildAt(0).getTop());

            extraBackground.setBounds(0, translateY, getWidth(), getHeight() + getScrollY());
            extraBackground.draw(canvas);
        }
        super.onDraw(canvas);
    }

    public void setScrollBackground(Drawable newBackground) {
        extraBackground = newBackground;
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

            // Touches above the padded start, as currently scrolled, return false; with paddingTop
            // 300 and scrollY 100, any y below 200 is declined.
            res = getPaddingTop() - getScrollY() <= ev.getY() ? super.onTouchEvent(ev) : false;
        }

        return res;
    }

    public void setListener(OnScrollChangedListener listener) {
        this.listener = listener;
        invalidate();
    }
}
