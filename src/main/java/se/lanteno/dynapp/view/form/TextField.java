/*
 * Displays a form text value with an optional icon, and turns into a tappable, underlined entry
 * when its configuration names an action, which is then passed to the form handler. The
 * constructors inflate the layout and find the text and image views. configure stores the handler
 * and configuration and fills in alignment, value, icon and click behaviour. theme reads that
 * stored configuration, so configure must run first. getValue and setValue read and write the text
 * view directly, and validate accepts any content.
 */
package se.lanteno.dynapp.view.form;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

import org.json.JSONObject;

import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.UI;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.util.UIUtil;

public class TextField extends LinearLayout implements Field {

	private static final String TAG = TextField.class.getSimpleName();

	/**
	 * Set by configure and read by theme and by the click listener; null until configure runs.
	 */
	JSONObject configuration;
	FormHandler formHandler;

	private TextView text;

	private ImageView image;

	public TextField(Context context) {
		super(context);
		init();
	}

	public TextField(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public TextField(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Shared by all three constructors: inflates text_field_layout into this view and keeps its
	 * text and image children for the other methods.
	 */
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.text_field_layout, this, true);
		text = (TextView)findViewById(R.id.text);
		image = (ImageView)findViewById(R.id.image);
	}

	@Override
	public boolean validate() {
		return true;
	}

	@Override
	public String getValue() {
		return text.getText().toString();
	}

	@Override
	public void setValue(String value) {
		text.setText(value);
	}
	
	@Override
	public void configure(FormHelper helper, FormHandler formHandler, JSONObject configuration, Content content) {
		this.formHandler = formHandler;
		this.configuration = configuration;
		// Alignment is matched case-insensitively, so "Center" works; an absent key gives null,
		// and an unknown value such as "justify" leaves the layout's gravity unchanged.
		String align = configuration.optString("align", null);
		if (align != null) {
			if ("center".equals(align.toLowerCase())) {
				text.setGravity(Gravity.CENTER);
			} else if ("left".equals(align.toLowerCase())) {
				text.setGravity(Gravity.LEFT);
			} else if ("right".equals(align.toLowerCase())) {
				text.setGravity(Gravity.RIGHT);
			}
		}
		String value = FormHelper.resolveValue(getContext(), configuration.optString("value", ""), content);
		text.setText(value);
		// The icon goes through the same resolution as the value and is shown only when
		// DataProvider reports it available and its URI loads; on IOException the error is logged
		// and the image keeps its layout visibility.
		String icon = FormHelper.resolveValue(getContext(), configuration.optString("icon", ""), content);
		if (icon != null && icon.length() > 0) {
			DataProvider dataProvider = new DataProvider(getContext());
			if (dataProvider.available(icon)) {
				try {
					image.setImageURI(dataProvider.getUri(icon));
					image.setVisibility(View.VISIBLE);
				} catch (IOException e) {
					Log.e(TAG, "Could not load icon", e);
				}
			}
		}
		// Any present action key makes the whole field clickable, gives it a 48dp minimum size in
		// both directions, and underlines the text.
		if (configuration.optString("action", null) != null) {
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The soft keyboard is hidden before the handler runs. The handler gets the
					// whole configuration plus the action and parameter strings, and parameter is
					// an empty string when absent.
					hideKeyboard();
					TextField.this.formHandler.handleAction(TextField.this.configuration, TextField.this.configuration.optString("action"), TextField.this.configuration.optString("parameter"));
				}
			});
			setMinimumHeight(UI.dpToPx(getContext(), 48));
			setMinimumWidth(UI.dpToPx(getContext(), 48));
			text.setPaintFlags(text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		}
	}

	@Override
	public void theme(Theme theme) {
		// Colour and font names default to the theme entry formText when the configuration leaves
		// them out; the background is set through UIUtil with Color.TRANSPARENT as its base
		// colour.
		String textColorName = configuration.optString("textcolor", "formText");
		text.setTextColor(theme.getColor(textColorName));

		String fontName = configuration.optString("font", "formText");
		theme.setFont(text, fontName);

		UIUtil.setSelectableBackgroundColor(getContext(), theme, this, Color.TRANSPARENT);
	}

	/**
	 * Hides any soft keyboard attached to this view's window token, with flags 0.
	 */
	final void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
	}
}
