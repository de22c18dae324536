/*
 * List cell with an index label beside its other views. It inherits BaseCell theming for the
 * title, subtitle and disclosure indicator and adds styling for the index view.
 */
package se.lanteno.dynapp.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;

public class CellIndexImageTitleSubtitle extends BaseCell {

	public CellIndexImageTitleSubtitle(Context context) {
		super(context);
	}

	public CellIndexImageTitleSubtitle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CellIndexImageTitleSubtitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected int getLayout() {
		return R.layout.cellindeximagetitlesubtitle_layout;
	}

	protected void theme(Theme theme) {
		// Base theming runs first. The index then takes the "title" font, and the tableText colour
		// only when the theme defines that colour.
		super.theme(theme);
		TextView index = (TextView) findViewById(R.id.index);
		if (index != null) {
			theme.setFont(index, "title");
			if (theme.hasColor("tableText")) {
				index.setTextColor(theme.getColor("tableText"));
			}
		}
	}

}
