/*
 * Two-column cell with a title and subtitle on each side. It inflates its own fixed layout, and
 * through ThemeHelper themes the left pair with the table keys, the right pair with the rightTable
 * keys, and the disclosure indicator image.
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

public class CellTwoColumns extends RelativeLayout {

	public CellTwoColumns(Context context) {
		super(context);
		init();
	}

	public CellTwoColumns(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CellTwoColumns(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Inflating before theme() lets ThemeHelper find all five views by id.
		LayoutInflater.from(getContext()).inflate(R.layout.cell_two_column_layout, this, true);
		theme(ThemeBuilder.getInstance(getContext()));
	}

	protected void theme(Theme theme) {
		ThemeHelper helper = new ThemeHelper(getContext(), theme, this);
		helper.themeTextView(R.id.title, "tableText");
		helper.themeTextView(R.id.subtitle, "tableDetail");
		helper.themeTextView(R.id.righttitle, "rightTableText");
		helper.themeTextView(R.id.rightsubtitle, "rightTableDetail");
		helper.themeImage(R.id.disclosureIndicator, "disclosureIndicator");
	}

}
