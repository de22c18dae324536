/*
 * Cell with a title and three detail rows. It inflates a fixed layout itself rather than through
 * BaseCell, and ThemeHelper styles the title with threeRowsTitle and all three details with
 * threeRowsSubtitle.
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

public class CellThreeRowsWithImage extends RelativeLayout {

	public CellThreeRowsWithImage(Context context) {
		super(context);
		init();
	}

	public CellThreeRowsWithImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CellThreeRowsWithImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Inflation comes before theming so the views exist for ThemeHelper to find. A subclass
		// overriding theme(Theme) runs before its own fields are set.
		LayoutInflater.from(getContext()).inflate(R.layout.cellthree_rows_with_image_layout, this, true);
		theme(ThemeBuilder.getInstance(getContext()));
	}

	protected void theme(Theme theme) {
		ThemeHelper helper = new ThemeHelper(getContext(), theme, this);
		helper.themeTextView(R.id.title, "threeRowsTitle");
		helper.themeTextView(R.id.detail1, "threeRowsSubtitle");
		helper.themeTextView(R.id.detail2, "threeRowsSubtitle");
		helper.themeTextView(R.id.detail3, "threeRowsSubtitle");
	}

}
