/*
 * Builds one text view for a cell from its JSON description: TextViewAttributes parses the JSON,
 * its zoom flag chooses between a pinch-enabled view and a plain TextView, and the same attributes
 * object then styles and sizes the chosen view with the app theme.
 */
package se.lanteno.dynapp.cell.dynamic.content;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;

import se.lanteno.dynapp.ThemeBuilder;
import se.lanteno.dynapp.cell.dynamic.CellBuilder;
import se.lanteno.dynapp.cell.dynamic.ViewBuilder;
import se.lanteno.dynapp.view.PinchTextView;

public class TextViewBuilder implements ViewBuilder {

	@Override
	public View createView(final CellBuilder controller, Context context,
			JSONObject data, ViewGroup parent, ViewGroup.LayoutParams params, int depth) {

		TextViewAttributes attributes = new TextViewAttributes(context, data);
		TextView textView = null;

		// The attributes are parsed before the view exists, because the zoom setting decides which
		// view class to create.
		if (attributes.isZoomEnabled()) {
			textView = new PinchTextView(context);
		} else {
			textView = new TextView(context);
		}

		attributes.apply(textView, params, ThemeBuilder.getInstance(context));
		return textView;
	}

}
