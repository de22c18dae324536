/*
 * A form field that shows an image and a label from an inflated layout. configure builds binding
 * descriptions for the "fieldimage" and "label" views and passes them to a ContentBinder with the
 * helper's origin affinity. It then optionally rescales the bound image to a maximum height. The
 * field is always valid and has no value. theme colors and sets the font of the label from the
 * configuration.
 */
package se.lanteno.dynapp.view.form;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.UI;
import se.lanteno.dynapp.binder.ValueResolver;
import se.lanteno.dynapp.content.Content;

public class ImageField extends LinearLayout implements Field {

    private static final String TAG = ImageField.class.getSimpleName();

    JSONObject configuration;

    ImageView image;
    TextView label;

    public ImageField(Context context) {
        super(context);
        init();
    }

    public ImageField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(11)
    public ImageField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor calls this, so image and label are set before configure or theme. The
     * layout must contain both ids.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.image_field_layout, this, true);

        label = (TextView) findViewById(R.id.label);
        image = (ImageView) findViewById(R.id.fieldImage);
    }

    @Override
    public boolean validate() {
        return true;
    }

    @Override
    public Object getValue() {
        return null;
    }

    @Override
    public void setValue(String value) {

    }

    @Override
    public void configure(FormHelper helper, FormHandler handler, JSONObject config, Content content) {
        this.configuration = config;

        try {
            JSONArray contentViews = new JSONArray();

            // "image" may be an object used directly as the binding description, or a string
            // converted to a source. An empty string adds no image binding.
            JSONObject bindInfoImage = config.optJSONObject("image");
            if (bindInfoImage == null) {
                String imageSource = config.optString("image");
                if (!TextUtils.isEmpty(imageSource)) {
                    bindInfoImage = new JSONObject();
                    bindInfoImage.put("source", ValueResolver.convertSourceFormat(imageSource));
                }
            }
            if (bindInfoImage != null) {
                // This writes into the object taken from the configuration, since optJSONObject
                // returns the contained object.
                bindInfoImage.put("view", "fieldimage");
                contentViews.put(bindInfoImage);
            }

            JSONObject bindInfoLabel = new JSONObject();
            // The label is always bound, even when "label" is absent.
            bindInfoLabel.put("source", ValueResolver.convertSourceFormat(config.optString("label", "")));
            bindInfoLabel.put("view", "label");
            contentViews.put(bindInfoLabel);

            ContentBinder binder = new ContentBinder(contentViews);
            binder.setOriginAffinity(helper.getOriginAffinity());
            binder.bind(getContext(), this, content);
        } catch (JSONException ex) {
            // Only the message is logged, without the exception. The resize below still runs.
            Log.e(TAG, "Failed to bind view");
        }

        // 0, the default, disables resizing.
        int maxImageHeight = config.optInt("maximageheight", 0);
        if (maxImageHeight != 0) {
            int actualMaxImageHeight = UI.dpToPx(getContext(), maxImageHeight);
            // Resizing only happens if binding has already set a drawable. A drawable that is not
            // a BitmapDrawable makes the cast throw ClassCastException.
            Drawable drawable = image.getDrawable();
            if (drawable != null) {
                Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                float width = bitmap.getWidth();
                float height = bitmap.getHeight();
                // Keeps the aspect ratio and rounds up. For example, a 200x100 bitmap with a 50px
                // limit gives ceil(2.0 * 50) = 100px wide.
                int maximumWidth = (int)Math.ceil(width / height * actualMaxImageHeight);

                // The bitmap is scaled to exactly this height, so smaller images are enlarged too.
                bitmap = Bitmap.createScaledBitmap(bitmap, maximumWidth, actualMaxImageHeight, true);
                BitmapDrawable resizedDrawable = new BitmapDrawable(getResources(), bitmap);

                image.setImageDrawable(resizedDrawable);
                image.setMaxHeight(actualMaxImageHeight);
                image.setMaxWidth(maximumWidth);
            }
        }
    }

    @Override
    public void theme(Theme theme) {
        themeTextView(theme, label);
    }

    private void themeTextView(Theme theme, TextView tv) {
        // Unless the configuration overrides them, the label uses the theme's "formText" color and
        // font.
        tv.setTextColor(theme.getColor(configuration.optString("labelColor", "formText")));

        theme.setFont(tv, configuration.optString("labelFont", "formText"));
    }
}
