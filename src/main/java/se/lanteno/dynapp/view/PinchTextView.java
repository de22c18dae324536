package se.lanteno.dynapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.TextView;

/**
 * A TextView whose text size the user changes with a pinch, between half and three times the
 * size it had when the first pinch began.
 */
public class PinchTextView extends TextView {

    private final ScaleGestureDetector scaleDetector;
    private float baseSize;

    public PinchTextView(Context context) {
        this(context, null);
    }

    public PinchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (baseSize == 0) {
                    baseSize = getTextSize();
                }
                float size = getTextSize() * detector.getScaleFactor();
                setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(baseSize / 2, Math.min(baseSize * 3, size)));
                return true;
            }
        });
    }

    /**
     * Touches are kept, so the second finger of a pinch reaches this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (scaleDetector.isInProgress()) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        super.onTouchEvent(event);
        return true;
    }
}
