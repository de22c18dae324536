/*
 * A form button that takes its text from a resolved label and runs a form action when clicked.
 * configure stores the handler and configuration, may build a validator from a config file, and
 * sets a click listener. On click the listener hides the keyboard and optionally runs the
 * form-wide field check. It then runs the validator on all form values and either calls
 * handleAction or shows the validator's error in a dialog. theme reads the stored configuration,
 * so configure must run first or theme throws a NullPointerException.
 */
package se.lanteno.dynapp.view.form;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.al;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.ThemeHelper;
import se.lanteno.dynapp.UI;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.dialog.MessageDialogFragment;
import se.lanteno.dynapp.view.form.validation.FormValidator;
import se.lanteno.dynapp.view.form.validation.FormValidatorHelper;

public class ButtonField extends TextView implements Field {

    private static final String TAG = ButtonField.class.getSimpleName();

    JSONObject configuration;
    FormHandler formHandler;
    /**
     * Stays null when "validation" is absent, its file is unavailable or loading fails; null makes
     * the click skip this check.
     */
    FormValidator validator;

    public ButtonField(Context context) {
        super(context);
    }

    public ButtonField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The button never blocks validation and reports no value, so FormHelper.extractValues leaves
     * its key out.
     */
    @Override
    public boolean validate() {
        return true;
    }

    @Override
    public String getValue() {
        return null;
    }

    @Override
    public void setValue(String value) {

    }

    @Override
    public void configure(FormHelper helper, final FormHandler formHandler, JSONObject config, Content content) {
        this.formHandler = formHandler;
        this.configuration = config;

        setText(FormHelper.resolveValue(getContext(), config.optString("label", ""), content));

        JSONObject validation = config.optJSONObject("validation");
        if (validation != null) {
            DataProvider provider = new DataProvider(getContext());
            try {
                // A missing "config" key throws JSONException, caught below, and the button works
                // without a validator.
                String configFile = validation.getString("config");
                // An unavailable file is skipped silently and leaves no validator.
                if (provider.available(configFile)) {
                    JSONObject validatorConfig = new JSONObject(provider.getString(configFile));
                    validator = FormValidatorHelper.createValidator(validation.getString("validator"), validatorConfig);
                }
            } catch (JSONException e) {
                Log.e(TAG, "Failed to load form validator config", e);
            } catch (IOException e) {
                Log.e(TAG, "Failed to read validator configuration", e);
            }
        }

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();

                // The form-wide check runs only when "validatefields" is true. If it then fails,
                // the click does nothing further here.
                if (!configuration.optBoolean("validatefields", false) || formHandler.validateFields()) {
                    // The validator sees the values of all fields, not just this one. On failure
                    // the action is not run.
                    if (validator == null || validator.valid(formHandler.getValues())) {
                        // optString returns "" for a missing "action" or "parameter", so the
                        // handler always gets non-null strings.
                        formHandler.handleAction(configuration, configuration.optString("action"), configuration.optString("parameter"));
                    } else {
                        displayError(validator.getError());
                    }
                }
            }
        });
    }

    final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 requests a plain hide of the soft keyboard for this view's window.
        imm.hideSoftInputFromWindow(getWindowToken(), 0); // hide
    }

    final void displayError(String error) {
        // The view's context must be an al instance, or the cast throws ClassCastException.
        MessageDialogFragment.newInstance(error).show(((al)getContext()).getSupportFragmentManager(), null);
    }

    @Override
    public void theme(Theme theme) {
        setTextColor(theme.getColor(configuration.optString("textcolor", "buttonText")));
        theme.setFont(this, configuration.optString("font", "buttonText"));

        // Unless the configuration names other keys, the theme colors "button" and "buttonPressed"
        // are used.
        int color = theme.getColor(configuration.optString("color", "button"));
        int pressedColor = theme.getColor(configuration.optString("pressedColor", "buttonPressed"));
        // Corners are rounded by 5dp, converted to pixels for the current density.
        int radius = UI.dpToPx(getContext(), 5);
        // Each state gets a two-stop gradient of one repeated color, so both the normal and
        // pressed backgrounds are flat.
        Drawable normal = ThemeHelper.buttonBackground(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color, color}, new int[]{pressedColor, pressedColor}, radius);
        UI.setBackground(this, normal);
    }
}
