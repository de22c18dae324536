/*
 * Builds a tooltip view by inflating its layout into this relative layout and styling it from the
 * shared theme: the whole view gets the tooltip background, and the message text and icon are
 * themed through a ThemeHelper.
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

public class TooltipDefault extends RelativeLayout {
	
	
	public TooltipDefault(Context context) {
		super(context);
		init();
	}


	public TooltipDefault(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}


	public TooltipDefault(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		init();
	}


	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.tooltip_layout, this, true);
		theme();
	}


	private void theme() {
		Theme theme = ThemeBuilder.getInstance(getContext());
	
		// The background is set on the tooltip itself, not on a child, so it covers the full
		// inflated content.
		theme.setBackgroundColor(getContext(), this, "tooltipBackground"); 
	
		ThemeHelper helper = new ThemeHelper(getContext(), theme, this);
		helper.themeTextView(R.id.tooltipMessage, "tooltipText");
		helper.themeImage(R.id.tooltipIcon, "tooltipIcon");
	}
}
