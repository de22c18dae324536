/*
 * A configurable image cell: a FrameLayout that inflates a layout containing an ImageView with id
 * image. When it is given JSON, it positions that image, pads itself and hands content binding to
 * ContentBinder. All three constructors call init, so the image view exists before
 * setConfiguration can run.
 */
package se.lanteno.dynapp.cell.viewcell;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.Configurable;
import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.UI;
import se.lanteno.dynapp.util.ConfigUtil;

public class ImageViewCell extends FrameLayout implements Configurable {

    private static final String TAG = ImageViewCell.class.getSimpleName();
    private ImageView imageView;

    public ImageViewCell(Context context) {
        super(context);

        init();
    }

    public ImageViewCell(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ImageViewCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * Inflating with attachToRoot true adds the layout's views directly under this FrameLayout, so
     * findViewById can then find the image among them.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.image_viewcell_layout, this, true);

        imageView = (ImageView) findViewById(R.id.image);
    }

    @Override
    public void setConfiguration(JSONObject configuration) {
        try {
            // A null configuration leaves the current gravity, padding and bound content
            // unchanged.
            if (configuration != null) {

                int gravity = ConfigUtil.resolveGravity(configuration);

                // LayoutParams here resolves to the inherited FrameLayout.LayoutParams, which has
                // a gravity field.
                LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
                layoutParams.gravity = gravity;

                imageView.setLayoutParams(layoutParams);

                // Padding is configured in dp, defaults to 0, is converted to pixels by UI.dpToPx
                // and is then applied equally to all four sides.
                int padding = UI.dpToPx(getContext(), configuration.optInt("padding", 0));

                setPadding(padding, padding, padding, padding);

                // getJSONArray throws when bindings is missing or is not an array. The catch below
                // then only logs, and the gravity and padding set above stay applied.
                ContentBinder contentBinder = new ContentBinder(configuration.getJSONArray("bindings"));

                contentBinder.bind(getContext(), this, null);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Could not load content", e);
        }
    }
}
