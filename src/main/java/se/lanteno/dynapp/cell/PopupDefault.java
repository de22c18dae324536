/*
 * Builds the default popup cell: its layout is inflated into this relative layout, then the
 * background, title and subtitle are styled from the shared theme.
 */
package se.lanteno.dynapp.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.ThemeBuilder;

public class PopupDefault extends RelativeLayout {

    
    public PopupDefault(Context context) {
        super(context);
        init(context);
    }


    public PopupDefault(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public PopupDefault(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init(context);
    }


    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.popup_cell, this, true);
        theme(ThemeBuilder.getInstance(context));
    }


    private void theme(Theme theme) {
    	// Each view is looked up and styled only if the layout has it, so a popup layout may leave
    	// out the background, title or subtitle without failing here.
    	View bg = findViewById(R.id.background);
    	if (bg != null)
    		theme.setBackgroundColor(getContext(), bg, "popup");
    	
        TextView tv;
        tv = (TextView) findViewById(R.id.title);
        if (tv != null) {
        	// Colour and font for each text view come from the same key, popupTitle for the title
        	// and popupSubtitle for the subtitle.
        	tv.setTextColor(theme.getColor("popupTitle"));
        	theme.setFont(tv, "popupTitle");
        }
        
        tv = (TextView) findViewById(R.id.subtitle);
        if (tv != null) {
        	tv.setTextColor(theme.getColor("popupSubtitle"));
        	theme.setFont(tv, "popupSubtitle");
        }
    }
}
