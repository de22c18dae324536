/*
 * Builds a grid cell with a top label, title and subtitle, inflating its layout into this relative
 * layout and then styling the three text views from the shared theme. Each constructor runs init,
 * which fetches the theme and passes it to theme.
 */
package se.lanteno.dynapp.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.ThemeBuilder;
import se.lanteno.dynapp.ThemeHelper;

public class GridCellLondon extends RelativeLayout  {
    @SuppressWarnings("unused")
    private static final String TAG = GridCellLondon.class.getSimpleName();


    public GridCellLondon(Context context) {
        super(context);
        init();
    }


    public GridCellLondon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public GridCellLondon(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init();
    }

    
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.gridcelllondon_layout, this, true);
        theme(ThemeBuilder.getInstance(getContext()));
    }


    private void theme(Theme theme) {
        ThemeHelper helper = new ThemeHelper(getContext(), theme, this);
        // The top label reuses the subtitle key, so changing gridCellSubtitle in the theme
        // restyles both the top label and the subtitle.
        helper.themeTextView(R.id.topLabel, "gridCellSubtitle");
        helper.themeTextView(R.id.title, "gridCellTitle");
        helper.themeTextView(R.id.subtitle, "gridCellSubtitle");
    }
}
