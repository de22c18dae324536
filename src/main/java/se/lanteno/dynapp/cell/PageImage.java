/*
 * Builds a page image view: the layout is inflated into this frame, the shared theme is stored,
 * and the title, caption and toolbar are then styled from it.
 */
package se.lanteno.dynapp.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.ThemeBuilder;

public class PageImage extends FrameLayout {

    private Theme theme;


    public PageImage(Context context) {
        super(context);
        init(context);
    }


    public PageImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    private void init(Context context) {
    	LayoutInflater.from(context).inflate(R.layout.page_image_layout, this, true);
        // Must be set before theme() runs, since theme() reads this field instead of fetching the
        // theme itself.
        theme = ThemeBuilder.getInstance(context);
    	theme();
    }


    private void theme() {
    	// The title gets a background as well as font and colour; the caption gets only font and
    	// colour.
    	theme.setBackgroundColor(getContext(), findViewById(R.id.title),
    			"pageTitleBackground");
    	TextView tv;
    	tv = (TextView) findViewById(R.id.title);
    	theme.setFont(tv, "pageTitle");
    	tv.setTextColor(theme.getColor("pageTitle"));
    	tv = (TextView) findViewById(R.id.caption);
    	theme.setFont(tv, "pageCaption");
    	tv.setTextColor(theme.getColor("pageCaption"));
    	theme.setBackgroundColor(getContext(), findViewById(R.id.toolbar),
    			"pageToolbarBackground");
    }
}
