/*
 * A multi-line text input for a form, built from a label and an EditText in the inflated
 * input_text_area_layout. configure reads the JSON configuration to set the validator,
 * editability, label, initial value, hint and required flag. It may also register the field with
 * FormHelper, so that a form value can later be copied in through formValueChanged. validate
 * reports problems by setting an error on the EditText. theme applies colors, fonts and a bordered
 * background from the Theme, using keys that the configuration can override.
 */
package se.lanteno.dynapp.view.form;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.ThemeHelper;
import se.lanteno.dynapp.UI;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.view.form.validation.FieldValidator;
import se.lanteno.dynapp.view.form.validation.FieldValidatorHelper;

public class InputTextArea extends RelativeLayout implements Field, FormValueChangeListener {

    private TextView label;
    private EditText value;
    private FormHelper formHelper;

    /**
     * Kept from configure because theme and valueKeyPath read it later, so both must only be
     * called after configure.
     */
    private JSONObject configuration;

    private boolean required;
    private FieldValidator validator;

    public InputTextArea(Context context) {
        super(context);
        init();
    }

    public InputTextArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InputTextArea(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.input_text_area_layout, this, true);
        label = (TextView) findViewById(R.id.label);
        value = (EditText) findViewById(R.id.value);
    }

    @Override
    public boolean validate() {
        boolean isValid = false;

        // The required check comes first, so an empty required field gets the required message;
        // the validator is skipped only in that case and otherwise runs even on empty optional
        // input.
        if (required && getValue().length() == 0) {
            value.setError("This field is required");
        } else if (validator != null && !validator.isValid(getValue())) {
            value.setError(validator.getError());
        } else {
            // Make sure we clear the error.
            value.setError(null);
            isValid = true;
        }

        return isValid;
    }

    @Override
    public String getValue() {
        return value.getText().toString();
    }

    @Override
    public void setValue(String value) {
        this.value.setText(value);
    }

    @Override
    public void configure(FormHelper formHelper, final FormHandler formHandler, JSONObject configuration, Content content) {
        this.formHelper = formHelper;

        this.configuration = configuration;

        String validation = configuration.optString("validation", null);
        // A validator is built only when the configuration has a validation entry; without one,
        // only the required check applies.
        if (validation != null) {
            validator = FieldValidatorHelper.createValidator(validation);
        }

        // Check if the field should be editable.
        String editable = configuration.optString("editable", null);
        if (editable != null) {
            // Only the exact string "false" disables editing; any other value, or none, leaves the
            // field editable.
            if (editable.equals("false")) {
                value.setEnabled(false);
                value.setFocusable(false);
            }
        }

        // Uses formHelper, so it must follow the assignment at the top of configure.
        linkFieldIfNeeded(configuration.optJSONObject("value"));

        String labelText = FormHelper.resolveValue(getContext(), configuration.optString("label", ""), content);
        // An empty resolved label sets the view to GONE, so it takes no space instead of leaving a
        // blank row.
        if (!TextUtils.isEmpty(labelText)) {
            label.setVisibility(VISIBLE);
            label.setText(labelText);
        } else {
            label.setVisibility(GONE);
        }

        value.setText(FormHelper.resolveValue(getContext(), configuration.optString("value", ""), content));
        value.setHint(FormHelper.resolveValue(getContext(), configuration.optString("hint", ""), content));
        required = configuration.optBoolean("required", false);
    }

    private void linkFieldIfNeeded(JSONObject valueConfiguration) {
        // Registers only when value is a JSON object whose type is "local"; the object's inner
        // value string is the key passed to FormHelper, the same key that valueKeyPath returns.
        if (valueConfiguration != null) {
            if ("local".equals(valueConfiguration.optString("type"))) {
                formHelper.registerValueListener(this, valueConfiguration.optString("value"));
            }
        }
    }

    @Override
    public void theme(Theme theme) {
        String labelColorName = configuration.optString("labelColor", "label");
        label.setTextColor(theme.getColor(labelColorName));
        String labelFontName = configuration.optString("labelFont", "label");
        theme.setFont(label, labelFontName);

        String valueColorName = configuration.optString("valueColor", "value");
        value.setTextColor(theme.getColor(valueColorName));
        String valueFontName = configuration.optString("valueFont", "value");
        theme.setFont(value, valueFontName);

        // Create drawable for background.
        UI.setBackground(this, ThemeHelper.roundRectBorderDrawable(getContext(),
                theme.getColor("inputBackground"), theme.getColor("inputBorder"), UI.dpToPx(getContext(), 5)));
    }

    @Override
    public void formValueChanged(String value) {
        // Replaces the whole text with the value FormHelper passes to this registered listener.
        this.value.setText(value);
    }

    @Override
    public String valueKeyPath() {
        // Stays empty when value is not an object or has no inner value entry, because the
        // JSONException is swallowed.
        String result = "";
        try {
            result = configuration.getJSONObject("value").getString("value");
        } catch (JSONException e) {
            // Ignore.
        }
        return result;
    }
}
