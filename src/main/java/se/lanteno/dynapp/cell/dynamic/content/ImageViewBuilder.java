/*
 * Builds the attributes first, so an invalid mode and size pairing throws
 * InvalidCellConfigurationException before anything is inflated. It then inflates the touch image
 * layout when zoom is enabled, or the plain image layout otherwise, and applies the attributes
 * with the app's theme instance.
 */
package se.lanteno.dynapp.cell.dynamic.content;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.ThemeBuilder;
import se.lanteno.dynapp.cell.dynamic.CellBuilder;
import se.lanteno.dynapp.cell.dynamic.InvalidCellConfigurationException;
import se.lanteno.dynapp.cell.dynamic.ViewBuilder;

public class ImageViewBuilder implements ViewBuilder {

    @Override
    public View createView(CellBuilder cellBuilder, Context context, JSONObject cellConfiguration, ViewGroup parent, ViewGroup.LayoutParams layoutParams, int index) throws InvalidCellConfigurationException {
        ImageViewAttributes scalarAttributes;
        scalarAttributes = new ImageViewAttributes(context, cellConfiguration);

        View imageView;
        if(scalarAttributes.isZoomEnabled()) {
            // Inflating without a root means the layout's root layout attributes produce no layout
            // params; the caller's layoutParams go to apply instead.
            imageView = LayoutInflater.from(context).inflate(R.layout.cell_touch_image , null);
        } else {
            imageView = LayoutInflater.from(context).inflate(R.layout.cell_image , null);
        }

        // apply throws a RuntimeException if the inflated root is not an ImageView.
        scalarAttributes.apply(imageView, layoutParams, ThemeBuilder.getInstance(context));
        return imageView;
    }


}
