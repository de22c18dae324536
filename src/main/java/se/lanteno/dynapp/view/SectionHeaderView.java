/*
 * Frame layout for a list section header that wraps a child TextView with id title and styles it
 * from a Theme. The TextView is looked up in theme and not in the constructors, because the
 * children are inflated after construction. Until theme has run, setTitle does nothing and
 * getTitle returns an empty string.
 */
package se.lanteno.dynapp.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.UI;

public class SectionHeaderView extends FrameLayout {
	private TextView textView;

	public SectionHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SectionHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SectionHeaderView(Context context) {
		super(context);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SectionHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	/**
	 * Empty, so all four constructors only call the matching FrameLayout constructor.
	 */
	private void init() {
	}

	public void theme(Theme theme, Drawable background) {
		if (textView == null) {
			textView = (TextView) findViewById(R.id.title);
		}

		UI.setBackground(textView, background);
		
		theme.setFont(textView, "tableSectionHeaderText");
		// The text color is only overridden when the theme defines one, so otherwise the layout's
		// own color remains.
		if (theme.hasColor("tableSectionHeaderText")) {
			textView.setTextColor(theme.getColor("tableSectionHeaderText"));
		}
	}

	public void setTitle(String title) {
		if (textView != null) {
			textView.setText(title);
		}
	}

	public String getTitle() {
		return textView != null ? textView.getText().toString() : "";
	}

}
