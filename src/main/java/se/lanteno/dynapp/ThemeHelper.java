/*
 * Applies theme values to views. Static builders make button and bordered backgrounds and set list
 * dividers, while an instance bound to a parent view finds children by id and styles them from a
 * Theme. The instance methods silently skip ids that are missing or that point to the wrong view
 * type.
 */
package se.lanteno.dynapp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.util.StateSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;

public class ThemeHelper {
	
    private static final String TAG = ThemeHelper.class.getSimpleName();
	private final Theme theme;
	private final View parent;
	private final Context context;
	
	public ThemeHelper(Context context, Theme theme, View parent) {
		this.context = context;
		this.theme = theme;
		this.parent = parent;
	}
	
	/**
	 * The pressed entry is added before the wildcard, since the first match wins. colorNormal
	 * needs at least one entry for the 1 px stroke.
	 */
	public static Drawable buttonBackground(Orientation orientation, int[] colorNormal, int[] colorPressed, float round) {
	    GradientDrawable backgroundNormal = new GradientDrawable(orientation, colorNormal);
	    backgroundNormal.setCornerRadius(round);
	    GradientDrawable backgroundPressed = new GradientDrawable(orientation, colorPressed);
	    backgroundPressed.setCornerRadius(round);
	    backgroundPressed.setStroke(1, colorNormal[0]);
	    StateListDrawable stateListDrawable = new StateListDrawable();
	    stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, backgroundPressed);
	    stateListDrawable.addState(StateSet.WILD_CARD, backgroundNormal);
	    return stateListDrawable;
	}

    public static Drawable roundRectBorderDrawable(Context context, int color, int borderColor, float round) {
        // Two equal colors make the gradient a solid fill, so only the corner radius and the
        // one-pixel border show.
        int[] colors = new int[]{color, color};
        GradientDrawable gradientDrawable = new GradientDrawable(Orientation.BOTTOM_TOP, colors);
        gradientDrawable.setCornerRadius(round);
        gradientDrawable.setStroke(1, borderColor);
        return gradientDrawable;
    }

    /*
     * Universal themers
     */
    public static void setDividerColor(Context context, Theme theme, ListView listView) {
    	// A missing key also returns transparent, so both an unset separator and a fully
    	// transparent one remove the divider.
    	int tableSeparatorStyle = theme.getColor("tableSeparator");
    	if (tableSeparatorStyle != Color.TRANSPARENT) {
    		listView.setDivider(new ColorDrawable(tableSeparatorStyle));
            listView.setDividerHeight(UI.dpToPx(context,1));

    	} else {
    		listView.setDivider(null);
    		listView.setDividerHeight(0);
    	}
    }

    /*
     * Smart themers
     */

    public void themeTextView(final int viewId, final String styleName) {
    	View view = parent.findViewById(viewId);
    	if (view != null && view instanceof TextView) {
    		TextView textView = (TextView) view;
			// The same style name keys both the color and the font; setFont leaves the color
			// alone, so it is set here first.
			textView.setTextColor(theme.getColor(styleName));
			theme.setFont(textView, styleName);
    	}
    }

    public void themeImage(int viewPlaceholder, String imagekey) {
        View image = parent.findViewById(viewPlaceholder);
        if (image != null && image instanceof ImageView) {
            ImageView imageView = (ImageView) image;
            try {
                // A missing image key yields null, which clears any image already in the view.
                imageView.setImageDrawable(theme.getThemeImage(context, imagekey));
            } catch (IOException e) {
                Log.e(TAG, "Could not load image for key: " + imagekey, e);
            }
        }
    }
}
