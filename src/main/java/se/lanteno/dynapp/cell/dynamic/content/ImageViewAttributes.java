/*
 * Checks an image cell's size against its "mode" and turns them into a scale type and bounds
 * behavior, then on apply sets these and an optional theme image on an ImageView. Mode "fill"
 * crops to fill and forbids wrap in either dimension; any other mode fits inside, needs at least
 * one non-wrap dimension, and turns on adjustViewBounds when one dimension wraps. A width or
 * height of -3 is stored as 0. The zoom flag decides whether the scale type is set, and
 * ImageViewBuilder reads it to choose a layout.
 */
package se.lanteno.dynapp.cell.dynamic.content;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;

import org.json.JSONObject;

import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.cell.dynamic.InvalidCellConfigurationException;
import se.lanteno.dynapp.cell.dynamic.ViewAttributes;

public class ImageViewAttributes extends ViewAttributes {

    private static final String TAG = ImageViewAttributes.class.getSimpleName();

    private final boolean zoomEnabled;
    private ImageView.ScaleType scaleType;
    private boolean adjustViewBounds = false;

    public ImageViewAttributes(Context context, JSONObject cellConfiguration) throws InvalidCellConfigurationException {
        super(context, cellConfiguration);

        // The wrap checks use the sizes before any -3 value is rewritten to 0 below.
        boolean heightWrap = getHeight() == ViewGroup.LayoutParams.WRAP_CONTENT;
        boolean widthWrap = getWidth() == ViewGroup.LayoutParams.WRAP_CONTENT;
        String mode = cellConfiguration.optString("mode", null);

        if("fill".equals(mode)) {
            this.scaleType = ImageView.ScaleType.CENTER_CROP;

            if(heightWrap) {
                // Throwing from the constructor means ImageViewBuilder fails before any view is
                // inflated.
                throw new InvalidCellConfigurationException("Height may not be wrap for image with mode: fill");
            }

            if(widthWrap) {
                throw new InvalidCellConfigurationException("Width may not be wrap for image with mode: fill");
            }

        } else {
            this.scaleType = ImageView.ScaleType.FIT_CENTER;

            // At least one dimension must be explicit or match parent
           if(heightWrap && widthWrap) {
                throw new InvalidCellConfigurationException("Both width and height may not be wrap for image");
            }

            // Adjust bounds if either dimension wraps
            if(heightWrap || widthWrap) {
                this.adjustViewBounds = true;
            }
        }

        // Applied after the mode checks, whatever the mode.
        if(getHeight() == -3) {
            setHeight(0);
        }
        if(getWidth() == -3) {
            setWidth(0);
        }

        // Zoom is off unless "zoomenabled" is present and true.
        this.zoomEnabled = cellConfiguration.optBoolean("zoomenabled", false);
    }

    private String getThemeImage() {
        JSONObject themeConfiguration = getTheme();

        if(themeConfiguration != null) {
            // A missing "key" gives null, and apply then skips the theme image.
            return themeConfiguration.optString("key", null);
        }

        return null;
    }

    @Override
    public void apply(View view, ViewGroup.LayoutParams params, Theme theme) {
        super.apply(view, params, theme);

        // The check comes after super.apply, so the common attributes are already applied when
        // this throws.
        if(!(view instanceof ImageView)) {
            throw new RuntimeException("Trying to apply " + getClass().getSimpleName() + " to " +view);
        }

        // With zoom enabled, the scale type from the inflated layout is left as it is.
        if(!isZoomEnabled()) {
            ((ImageView) view).setScaleType(this.scaleType);
        }

        if(this.adjustViewBounds) {
            ((ImageView) view).setAdjustViewBounds(true);
        }

        String themeImage = getThemeImage();
        // An absent or empty key loads nothing; an IOException is logged and the image is left
        // unchanged.
        if(!TextUtils.isEmpty(themeImage)) {
            try {
                Drawable imageDrawable = theme.getThemeImage(view.getContext(), themeImage);
                ((ImageView) view).setImageDrawable(imageDrawable);
            } catch (IOException e) {
                Log.e(TAG, "Could not load theme image", e);
            }
        }
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

}
