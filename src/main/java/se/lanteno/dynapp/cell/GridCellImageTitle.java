/*
 * Shows an image grid cell whose title text is styled from the shared theme when the view is built
 * and whose text alignment can later be set from a JSON configuration. init inflates the layout,
 * keeps the title view, then themes it; setConfiguration relies on that stored title.
 */
package se.lanteno.dynapp.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

import se.lanteno.dynapp.Configurable;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.ThemeBuilder;
import se.lanteno.dynapp.UI;

/**
 * Image grid cell with a title.
 */
public class GridCellImageTitle extends RelativeLayout implements Configurable {
    private TextView title;

    public GridCellImageTitle(Context context) {
        super(context);
        init(context);
    }


    public GridCellImageTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public GridCellImageTitle(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init(context);
    }


    private void init(Context context) {
    	LayoutInflater.from(context).inflate(R.layout.gridcellimagetitle_layout, this, true);
        title = (TextView) findViewById(R.id.title);
        theme(ThemeBuilder.getInstance(context));
    }


    private void theme(Theme theme) {
    	// Font is always set, but text colour and background are applied only when the theme
    	// defines the matching key, so otherwise the layout's own values remain.
    	if (title != null) {
	    	theme.setFont(title, "gridText");
	    	if (theme.hasColor("gridText"))
	    		title.setTextColor(theme.getColor("gridText"));
	    	
	    	if (theme.hasColor("gridTextBackground"))
	    		UI.setBackground(title, theme.getBackground(getContext(), "gridTextBackground"));
    	}
    }


	public void setConfiguration(JSONObject configuration) {
		// A null configuration leaves the current alignment as it is.
		if (configuration != null) {
			// Check for text-alignment.
			switch (configuration.optInt("textAlignment", 0)) {
				// Values other than 1 and 2 fall to left, as does a missing key since optInt
				// returns 0; for example textAlignment 5 gives Gravity.LEFT.
				default:
				case 0:
                    title.setGravity(Gravity.LEFT);
					break;
	
				case 1:
                    title.setGravity(Gravity.CENTER);
					break;
	
				case 2:
                    title.setGravity(Gravity.RIGHT);
					break;
			}
		}
	}
}
