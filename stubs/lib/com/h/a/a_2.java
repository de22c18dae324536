// Stand-in for AVLoadingIndicatorView (obfuscated name a_2): a simple view drawing its indicator.
package com.h.a;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class a_2 extends View {
    private d indicator = new com.h.a.a.s();
    private int color = 0xFFFFFFFF;

    public a_2(Context context) {
        super(context);
    }

    /**
     * XML attributes are ignored here; the library's view reads its indicator and colour from
     * them.
     */
    public a_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicator(d indicator) {
        this.indicator = indicator;
        indicator.setColor(color);
        invalidate();
    }

    public void setIndicatorColor(int color) {
        this.color = color;
        indicator.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        indicator.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        indicator.draw(canvas);
    }
}
