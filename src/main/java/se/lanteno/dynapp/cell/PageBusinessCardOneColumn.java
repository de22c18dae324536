/*
 * Builds a one-column business card: the layout is inflated into this frame and its root is handed
 * to a ThemeHelper, which styles the title, name, contact and web fields, while the action view
 * background is set directly on the theme. Contact fields share businessCardInfo, and email and
 * web share businessCardWebInfo.
 */
package se.lanteno.dynapp.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.ThemeBuilder;
import se.lanteno.dynapp.ThemeHelper;

/**
 * Business card one column view. This FrameLayout contains the needed views to 
 * display business card information.
 */
public class PageBusinessCardOneColumn extends FrameLayout {
	
	public PageBusinessCardOneColumn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}


	public PageBusinessCardOneColumn(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	
	public PageBusinessCardOneColumn(Context context) {
		super(context);
		init(context);
	}


	private void init(Context context) {
		// With attachToRoot true, inflate returns this frame itself, so the helper searches the
		// same views as findViewById.
		View view =	LayoutInflater.from(context).inflate(R.layout.page_business_card_one_col_layout, this, true);
		theme(context, view);
	}


	private void theme(Context context, View view) {
		Theme theme = ThemeBuilder.getInstance(context);
		ThemeHelper helper = new ThemeHelper(context, theme, view); 

		// Only the action view background bypasses the helper; the text fields all go through
		// themeTextView.
		theme.setBackgroundColor(context, findViewById(R.id.actionView), 
				"businessCardBackground");

		helper.themeTextView(R.id.title, "businessCardTitle");
		helper.themeTextView(R.id.name, "businessCardName");
		helper.themeTextView(R.id.streetAddress, "businessCardInfo");
		helper.themeTextView(R.id.address, "businessCardInfo");
		helper.themeTextView(R.id.phone, "businessCardInfo");
		helper.themeTextView(R.id.mobile, "businessCardInfo");
		helper.themeTextView(R.id.email, "businessCardWebInfo");
		helper.themeTextView(R.id.web, "businessCardWebInfo");
	}
}
