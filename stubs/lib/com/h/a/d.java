// Stand-in for AVLoadingIndicatorView's Indicator (obfuscated name d): draws three dots in its colour.
package com.h.a;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public abstract class d extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    /**
     * All subclasses draw these same still dots; the library's indicators each draw and animate
     * their own shape.
     */
    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        float radius = Math.min(r.width() / 6f, r.height() / 2f) * 0.8f;
        for (int i = 0; i < 3; i++) {
            canvas.drawCircle(r.left + r.width() * (2 * i + 1) / 6f, r.exactCenterY(), radius, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
