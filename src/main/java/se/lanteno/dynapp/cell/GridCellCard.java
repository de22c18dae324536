/*
 * Builds a grid card cell by inflating its layout into this frame and then styling its title and
 * subtitle text from the shared theme. Every constructor ends in init, so inflation always happens
 * before theming.
 */
package se.lanteno.dynapp.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.ThemeBuilder;
import se.lanteno.dynapp.ThemeHelper;

public class GridCellCard extends FrameLayout {
        
    public GridCellCard(Context context) {
        super(context);
        init();
    }


    public GridCellCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public GridCellCard(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init();
    }


    private void init() {
        // Attaching to this view makes the layout's title and subtitle children of the card, which
        // theme then finds by id.
        LayoutInflater.from(getContext()).inflate(R.layout.gridcellcard_layout, this, true);
        theme();
    }


    private void theme() {
    	Theme theme = ThemeBuilder.getInstance(getContext());
    	ThemeHelper helper = new ThemeHelper(getContext(), theme, this);
        helper.themeTextView(R.id.title, "gridCardTitle");
        helper.themeTextView(R.id.subtitle, "gridCardSubtitle");
    }
}
