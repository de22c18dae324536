// Stand-in for ViewPagerIndicator's UnderlinePageIndicator: underlines the current page of a ViewPager, then fades.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v4.view.bk;
import android.support.v4.view.du;
import android.util.AttributeSet;
import android.view.View;

public class UnderlinePageIndicator extends View implements du {
    private static final int FADE_FRAME_MS = 30;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private int position;
    private float offset;
    private int alpha = 255;
    private int fadeDelay = 300;
    private int fadeLength = 400;
    private final Runnable fader = new Runnable() {
        @Override
        public void run() {
            alpha = Math.max(0, alpha - Math.round(255f * FADE_FRAME_MS / fadeLength));
            invalidate();
            if (alpha > 0) {
                postDelayed(this, FADE_FRAME_MS);
            }
        }
    };

    public UnderlinePageIndicator(Context context) {
        this(context, null);
    }

    /**
     * The underline's XML attributes (colour, fading, delay and length) are not read here, unlike
     * the library; only the setters change them.
     */
    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF33B5E5);
    }

    public void setSelectedColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** Milliseconds the underline stays fully visible after a page change. */
    public void setFadeDelay(int millis) {
        fadeDelay = millis;
    }

    /** Milliseconds the underline then takes to fade out. */
    public void setFadeLength(int millis) {
        fadeLength = millis;
    }

    /**
     * The library throws IllegalStateException when the pager has no adapter; this stub accepts
     * such a pager and draws nothing.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.a(this);
        show();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        offset = positionOffset;
        show();
    }

    @Override
    public void onPageSelected(int position) {
        offset = 0;
        show();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void show() {
        alpha = 255;
        invalidate();
        removeCallbacks(fader);
        postDelayed(fader, fadeDelay);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(4 * getResources().getDisplayMetrics().density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bk adapter = pager == null ? null : pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count == 0) {
            return;
        }
        float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        // At rest the pager's current item is the one underlined.
        float left = getPaddingLeft() + pageWidth * (offset == 0 ? pager.getCurrentItem() : position + offset);
        paint.setAlpha(alpha);
        canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), paint);
    }
}
