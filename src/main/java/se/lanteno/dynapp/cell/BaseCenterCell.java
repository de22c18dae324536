/*
 * Base for centred cells. The constructors inflate the subclass layout and then style the title
 * and subtitle through ThemeHelper, using the centerTitle and centerSubtitle theme keys.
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

abstract class BaseCenterCell extends RelativeLayout {
	public BaseCenterCell(Context context) {
		super(context);
		init();
	}

	public BaseCenterCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BaseCenterCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Inflation must come before theming so the title and subtitle exist when ThemeHelper
		// looks them up. getLayout runs during construction, before subclass fields are set.
		LayoutInflater.from(getContext()).inflate(getLayout(), this, true);
		theme(ThemeBuilder.getInstance(getContext()));
	}

	protected abstract int getLayout();

	protected void theme(Theme theme) {
		ThemeHelper helper = new ThemeHelper(getContext(), theme, this);
		helper.themeTextView(R.id.title, "centerTitle");
		helper.themeTextView(R.id.subtitle, "centerSubtitle");
	}

}
