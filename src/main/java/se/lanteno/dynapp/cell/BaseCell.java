/*
 * Base for list cells. Each constructor inflates the subclass layout into the cell and then
 * applies the shared theme. Theming looks for optional views with the ids title, subtitle and
 * disclosureIndicator and gives them fonts, colours and an image from the theme. Any of these
 * views that the layout lacks is skipped.
 */
package se.lanteno.dynapp.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.ThemeBuilder;

/**
 * Base class for all cells that configures some common view elements if they
 * exist. Cells should be defined as having the title as #id/title and the
 * subtitle as #id/subtitle. The disclosure indicator is defined as
 * #id/disclosureIndicator.
 * 
 */
public abstract class BaseCell extends RelativeLayout {
	private static final String TAG = BaseCell.class.getSimpleName();

	public BaseCell(Context context) {
		super(context);
		init(context);
	}

	public BaseCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BaseCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// getLayout is called from the constructor, before subclass fields are set, so it must
		// return a value that does not depend on them.
		LayoutInflater.from(context).inflate(getLayout(), this, true);
		theme(ThemeBuilder.getInstance(context));
	}

	protected abstract int getLayout();

	protected void theme(Theme theme) {
		TextView title = (TextView) findViewById(R.id.title);
		if (title != null) {
			theme.setFont(title, "tableText");
			// The colour is applied only if the theme defines it; otherwise the layout's own
			// colour stays.
			if (theme.hasColor("tableText")) {
				title.setTextColor(theme.getColor("tableText"));
			}
		}
		TextView subtitle = (TextView) findViewById(R.id.subtitle);
		if (subtitle != null) {
			theme.setFont(subtitle, "tableDetail");
			if (theme.hasColor("tableDetail")) {
				subtitle.setTextColor(theme.getColor("tableDetail"));
			}
		}
		ImageView disclosureIndicator = (ImageView) findViewById(R.id.disclosureIndicator);
		if (disclosureIndicator != null) {
			try {
				// An IOException while loading the image is logged, and the indicator keeps
				// whatever image the layout gave it.
				disclosureIndicator.setImageDrawable(theme.getThemeImage(getContext(), "disclosureIndicator"));
			} catch (IOException e) {
				Log.e(TAG, "Failed to load disclosure indicator", e);
			}
		}
	}

}
