/*
 * A CenterCell variant that supplies its own theme(Theme), styling the title and subtitle with the
 * grid-specific center keys; its constructors only pass through to CenterCell.
 */
package se.lanteno.dynapp.cell;

import android.content.Context;
import android.util.AttributeSet;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.ThemeHelper;

public class GridCellCenter extends CenterCell {


    public GridCellCenter(Context context) {
		super(context);
	}


	public GridCellCenter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public GridCellCenter(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
	}


    /**
     * Uses the Theme it is given rather than fetching one, so the caller decides which theme
     * applies.
     */
    protected void theme(Theme theme) {
        ThemeHelper helper = new ThemeHelper(getContext(), theme, this);
        helper.themeTextView(R.id.title, "centerGridTitle");
        helper.themeTextView(R.id.subtitle, "centerGridSubtitle");
    }
}
