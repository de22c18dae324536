/*
 * Builds the business card view: the layout is inflated into this frame, then the action view
 * background, the two divider lines and each text field are coloured and given fonts from the
 * shared theme. Fields are grouped by key, so address, phone and mobile share businessCardInfo
 * while email and web share businessCardWebInfo.
 */
package se.lanteno.dynapp.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.ThemeBuilder;

/**
 * Business card view. This FrameLayout contains the needed views to display 
 * business card information.
 */
public class PageBusinessCard extends FrameLayout {
	
	public PageBusinessCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}


	public PageBusinessCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	
	public PageBusinessCard(Context context) {
		super(context);
		init(context);
	}


	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.page_business_card_layout, this, true);
		theme(context);
	}


	private void theme(Context context) {
		Theme theme = ThemeBuilder.getInstance(context);

		theme.setBackgroundColor(context, findViewById(R.id.actionView), 
				"businessCardBackground");

		// Both divider lines take the same key, so one theme entry controls them together.
		theme.setBackgroundColor(context, findViewById(R.id.line1), 
				"businessCardLine");
		theme.setBackgroundColor(context, findViewById(R.id.line2), 
				"businessCardLine");
		themeTextView(theme, R.id.title, "businessCardTitle");
		themeTextView(theme, R.id.name, "businessCardName");
		themeTextView(theme, R.id.streetAddress, "businessCardInfo");
		themeTextView(theme, R.id.address, "businessCardInfo");
		themeTextView(theme, R.id.phone, "businessCardInfo");
		themeTextView(theme, R.id.mobile, "businessCardInfo");
		themeTextView(theme, R.id.email, "businessCardWebInfo");
		themeTextView(theme, R.id.web, "businessCardWebInfo");
	}
	
	
	/**
	 * Every id passed here must exist in the inflated layout, since the found view is used
	 * directly for both font and colour from the same key.
	 */
	private void themeTextView(Theme theme, int id, String name) {
		TextView tv = (TextView) findViewById(id);
		theme.setFont(tv, name);
		tv.setTextColor(theme.getColor(name));
	}
}
