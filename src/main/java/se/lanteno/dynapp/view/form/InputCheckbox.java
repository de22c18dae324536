/*
 * A form field showing a checkbox with an optional label, whose value is the checked state.
 * configure sets the checkbox text, shows the label only when it resolves to non-empty text, and,
 * if the configuration names an "action", underlines the label and makes a tap on it hide the
 * keyboard and pass the action to the FormHandler. theme reads the stored configuration, so
 * configure must run first.
 */
package se.lanteno.dynapp.view.form;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;

import org.json.JSONObject;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.content.Content;

public class InputCheckbox extends LinearLayout implements Field {

    private static final String TAG = InputCheckbox.class.getSimpleName();
    JSONObject configuration;
	FormHandler formHandler;
	private CheckBox checkbox;
	private TextView label;
	private boolean required;

	public InputCheckbox(Context context) {
		super(context);
		init();
	}

	public InputCheckbox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public InputCheckbox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// Inflate new elements
		LayoutInflater.from(getContext()).inflate(R.layout.checkbox_layout, this, true);
		checkbox = (CheckBox) findViewById(R.id.checkbox);
		label = (TextView) findViewById(R.id.label);
	}

	@Override
	public boolean validate() {
		boolean valid;
		// Only a required, unchecked box fails; an unrequired box is valid in both states.
		if (required && !checkbox.isChecked()) {
			checkbox.setError("This checkbox is required");
			valid = false;
		} else {
			checkbox.setError(null);
			valid = true;
		}
		return valid;
	}

	@Override
	public Serializable getValue() {
		// The checked state is autoboxed to a Boolean, which is what satisfies the Serializable
		// return type.
		return checkbox.isChecked();
	}

	@Override
	public void setValue(String newValue) {

        // Only the exact string "true" checks the box; "TRUE", "1" or "" uncheck it, and a null
        // argument throws a NullPointerException.
        if(newValue.equals("true")) {
            checkbox.setChecked(true);
        } else {
            checkbox.setChecked(false);
        }
    }

	@Override
	public void configure(FormHelper helper, final FormHandler formHandler, 
			final JSONObject configuration, Content content) {
		this.formHandler = formHandler;
		this.configuration = configuration;
        checkbox.setText(FormHelper.resolveValue(getContext(), configuration.optString("text", ""), content));
		final String labelString = FormHelper.resolveValue(getContext(), configuration.optString("label", ""), content);
        if (!TextUtils.isEmpty(labelString)) {
            label.setVisibility(View.VISIBLE);
            label.setText(labelString);
            // The "action" key is only tested here; the click handler reads "action" and
            // "parameter" again from the configuration, and optString gives "" for a missing
            // parameter.
            String actionname = configuration.optString("action", null);
            if (actionname != null) {
                label.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                        formHandler.handleAction(configuration, configuration.optString("action"), configuration.optString("parameter"));
                    }
                });
                label.setPaintFlags(label.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
        } else {
            // GONE rather than INVISIBLE, so an empty label takes no space in the layout.
            label.setVisibility(View.GONE);
        }
		required = configuration.optBoolean("required", false);
	}

	@Override
	public void theme(Theme theme) {
		// Key names are matched exactly, so the text color key is "textcolor" in lower case while
		// the label keys are "labelColor" and "labelFont"; all fall back to the named theme
		// entries "formText" and "label".
		String textColor = configuration.optString("textcolor", "formText");
		checkbox.setTextColor(theme.getColor(textColor));
		String textFont = configuration.optString("font", "formText");
		theme.setFont(checkbox, textFont);
		String labelColor = configuration.optString("labelColor", "label");
		label.setTextColor(theme.getColor(labelColor));
		String labelFont = configuration.optString("labelFont", "label");
		theme.setFont(label, labelFont);
	}

	/**
	 * Uses this view's own window token, so the keyboard is hidden for the window this field is
	 * in.
	 */
	final void hideKeyboard() {
		((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).
				hideSoftInputFromWindow(getWindowToken(), 0);
	}
}
