/*
 * Sets an ImageView's drawable from a binding source. A "value" source is resolved to a name and
 * looked up through binder.getImage. A "url" source is handed to UrlImageLoader. A "default"
 * source supplies the fallback image in both cases. The resolved value is returned, and null when
 * the source has neither key.
 */
package se.lanteno.dynapp.binder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;

import org.json.JSONObject;

import se.lanteno.dynapp.Binding;
import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.imageloader.UrlImageLoader;

public class ImageViewBinder implements ViewBinder {

    private static final String TAG = ImageViewBinder.class.getSimpleName();

    @Override
    public String bind(Context context, ContentBinder binder, View view, Binding binding, Content content) {

        // The cast is unchecked, so a view that is not an ImageView throws ClassCastException.
        ImageView imageView = (ImageView) view;
        String value = null;
        try {

            // The default source is prepared once and shared by both branches.
            JSONObject defaultSource = ValueResolver.convertSourceFormat(binding.getSource().optString("default"));
            // "value" takes precedence when a source has both "value" and "url".
            if(binding.getSource().has("value")) {

                value = ValueResolver.getValue(context, binding.getSource(), defaultSource, content);

                Drawable image = binder.getImage(context, value);

                // When no drawable exists for the value, the default is resolved and tried. The
                // lookup is skipped when the default equals the value, since that name already
                // failed. If both miss, setImageDrawable(null) clears the view.
                if(image == null && defaultSource != null) {
                    String defValue = ValueResolver.getValue(context, defaultSource, content);
                    if(defValue != null && !defValue.equals(value)) {
                        image = binder.getImage(context, defValue);
                    }
                }
                imageView.setImageDrawable(image);
            } else if (binding.getSource().has("url")) {
                value = ValueResolver.getValueForKey(context, binding.getSource(), content, "url");
                Drawable defaultImage = binder.getImage(context, ValueResolver.getValue(context, defaultSource, content));
                // A null or empty URL calls clearAnyLoading for this view and shows the default
                // image directly, without starting a load.
                if (!TextUtils.isEmpty(value)) {
                    loadImage(context, defaultImage, value, imageView, binding.getSource());
                } else {
                    UrlImageLoader.clearAnyLoading(context, imageView);
                    imageView.setImageDrawable(defaultImage);
                }
            }
        }
        catch (IOException e) {
            // The value resolved before the exception, if any, is still returned.
            Log.e(TAG, "Failed to bind " + binding.getSource() + " to " + binding.getView(), e);
        }
        return value;
    }

    private void loadImage(Context context, Drawable defaultImage, String value, ImageView imageView, JSONObject source) {
        // Only an "auth" of "dynappdataobject" selects loadDataObjectImage. Any other value, or no
        // "auth" at all, uses loadImage.
        if ("dynappdataobject".equals(source.optString("auth", null))) {
            UrlImageLoader.getInstance(context).loadDataObjectImage(context, value, imageView, defaultImage, source);
        } else {
            UrlImageLoader.getInstance(context).loadImage(context, value, imageView, defaultImage, source);
        }
    }
}
