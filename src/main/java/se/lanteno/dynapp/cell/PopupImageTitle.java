/*
 * Builds a popup cell with an image and title: the layout is inflated into this linear layout,
 * which is set vertical, then the background and title are styled with the same popup keys as the
 * default popup.
 */
package se.lanteno.dynapp.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.ThemeBuilder;

public class PopupImageTitle extends LinearLayout {

    
    public PopupImageTitle(Context context) {
        super(context);
        init(context);
    }


    public PopupImageTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public PopupImageTitle(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init(context);
    }


    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.popup_cell_image_title, this, true);
    	setOrientation(LinearLayout.VERTICAL);
        theme(ThemeBuilder.getInstance(context));
    }


    private void theme(Theme theme) {
    	View bg = findViewById(R.id.background);
    	if (bg != null)
    		theme.setBackgroundColor(getContext(), bg, "popup");
    	
        TextView tv;
        // The title is styled only when present; there is no subtitle here, so popupSubtitle is
        // never used by this cell.
        tv = (TextView) findViewById(R.id.title);
        if (tv != null) {
        	tv.setTextColor(theme.getColor("popupTitle"));
        	theme.setFont(tv, "popupTitle");
        }
        
    }
}
