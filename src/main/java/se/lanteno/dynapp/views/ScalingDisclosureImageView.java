/*
 * Keeps the normally measured height and derives the width from the drawable's aspect ratio. A
 * drawable without positive intrinsic sizes keeps the superclass width.
 */
package se.lanteno.dynapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ScalingDisclosureImageView extends ImageView {
    public ScalingDisclosureImageView(Context context) {
        super(context);
    }

    public ScalingDisclosureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScalingDisclosureImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (getDrawable() != null) {
            int origH = getDrawable().getIntrinsicHeight();
            int origW = getDrawable().getIntrinsicWidth();

            int measuredH = getMeasuredHeight();
            int measuredW = getMeasuredWidth();

            if (origH > 0 && origW > 0) {
                int offset = getPaddingTop() - getPaddingLeft();
                // Multiplies before the integer division. A 20×40 drawable at measured height 80,
                // with paddingTop 8 and paddingLeft 4, gives 80 * 20 / 40 - 4 = 36.
                measuredW = measuredH * origW / origH - offset;
            }

            setMeasuredDimension(measuredW, measuredH);
        }
    }
}
