// Stand-in for SubsamplingScaleImageView: shows the image source's bitmap at a scale and centre, without gestures.
package com.b.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * scale is view pixels per source pixel; center is the source point shown at the view's centre.
 * Minimum scale types: 1 = center inside, 2 = center crop, 3 = the custom minimum scale.
 */
public class SubsamplingScaleImageView extends View {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    private OnImageEventListener listener;
    private Bitmap bitmap;
    private boolean ready;
    private float scale;
    private PointF center;
    private int minimumScaleType = 1;
    private float minScale;
    private float maxScale = 2;

    public SubsamplingScaleImageView(Context context) {
        super(context);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnImageEventListener(OnImageEventListener listener) {
        this.listener = listener;
    }

    public void recycle() {
        bitmap = null;
        ready = false;
        invalidate();
    }

    public void setImage(ImageSource source) {
        try (InputStream in = getContext().getContentResolver().openInputStream(source.uri)) {
            bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IllegalArgumentException("Cannot decode " + source.uri);
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onImageLoadError(e);
            }
            return;
        }
        checkReady();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        checkReady();
    }

    /** Once both the image and the view's size are known, fits the image and tells the listener. */
    private void checkReady() {
        if (ready || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        ready = true;
        scale = minimumScale();
        center = new PointF(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        invalidate();
        if (listener != null) {
            listener.onReady();
            listener.onImageLoaded();
        }
    }

    private float minimumScale() {
        float x = getWidth() / (float) bitmap.getWidth();
        float y = getHeight() / (float) bitmap.getHeight();
        return minimumScaleType == 1 ? Math.min(x, y) : minimumScaleType == 2 ? Math.max(x, y) : minScale;
    }

    public float getScale() {
        return scale;
    }

    public PointF getCenter() {
        return center == null ? null : new PointF(center.x, center.y);
    }

    public int getSWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    public int getSHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    /** The image may be zoomed in until it shows at this density. */
    public void setMinimumDpi(int dpi) {
        maxScale = getResources().getDisplayMetrics().densityDpi / (float) dpi;
    }

    /** Also brings the scale to this type's minimum. */
    public void setMinimumScaleType(int type) {
        minimumScaleType = type;
        if (ready) {
            scale = minimumScale();
            invalidate();
        }
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public void setScaleAndCenter(float scale, PointF center) {
        this.scale = Math.max(minimumScale(), Math.min(maxScale, scale));
        this.center = new PointF(center.x, center.y);
        invalidate();
    }

    /** Gestures are not handled, so there is no zooming or panning to switch or limit. */
    public void setZoomEnabled(boolean enabled) {
    }

    public void setPanEnabled(boolean enabled) {
    }

    public void setPanLimit(int limit) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (ready) {
            matrix.setScale(scale, scale);
            matrix.postTranslate(getWidth() / 2f - center.x * scale, getHeight() / 2f - center.y * scale);
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }
}
