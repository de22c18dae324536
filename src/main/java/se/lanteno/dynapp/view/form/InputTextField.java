/*
 * A single-line text input for a form with a label, an EditText and a clear icon that is visible
 * only while the text is non-empty. configure reads the validator, editability, secret flag,
 * label, value, hint, required flag and input type. It may also register with FormHelper so that a
 * form value is copied in through formValueChanged. setType maps the configured type to Android
 * input type flags, then adds a password variation for secret fields. validate sets errors on the
 * EditText, and theme colors the label, the text and the clear icon and draws a bordered
 * background.
 */
package se.lanteno.dynapp.view.form;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

public class InputTextField extends RelativeLayout implements TextWatcher, Field, FormValueChangeListener {
    private TextView label;
    private EditText value;

    private JSONObject configuration;

    private FormHelper formHelper;

    private boolean required;
    private boolean secret;
    private FieldValidator validator;

    private ImageView clear;

    public InputTextField(Context context) {
        super(context);
        init();
    }

    public InputTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InputTextField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.input_text_layout, this, true);
        label = (TextView) findViewById(R.id.label);
        value = (EditText) findViewById(R.id.value);
        // The field watches its own EditText so that onTextChanged can show or hide the clear
        // icon.
        value.addTextChangedListener(this);
        clear = (ImageView) findViewById(R.id.clear);
        clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which hides the icon again.
                clear();
            }
        });
    }

    @Override
    public boolean validate() {
        boolean isValid = false;

        // An empty required field fails before the validator runs; the validator is skipped only
        // in that case.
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
    public void setValue(String stringValue) {
        value.setText(stringValue);
    }

    @Override
    public void configure(FormHelper formHelper, final FormHandler formHandler, JSONObject configuration, Content content) {
        this.formHelper = formHelper;

        this.configuration = configuration;

        String validation = configuration.optString("validation", null);
        if (validation != null) {
            validator = FieldValidatorHelper.createValidator(validation);
        }

        // Check if the field should be editable.
        String editable = configuration.optString("editable", null);
        if (editable != null) {
            // Only the exact string "false" disables input; a missing or different value keeps the
            // field editable.
            if (editable.equals("false")) {
                value.setEnabled(false);
                value.setFocusable(false);
            }
        }

        // Read before setType, which runs last in configure and depends on this flag.
        secret = configuration.optBoolean("secret", false);

        // Uses formHelper, so it must come after the assignment at the top of configure.
        linkFieldIfNeeded(configuration.optJSONObject("value"));

        label.setText(FormHelper.resolveValue(getContext(), configuration.optString("label", ""), content));
        value.setText(FormHelper.resolveValue(getContext(), configuration.optString("value", ""), content));
        value.setHint(FormHelper.resolveValue(getContext(), configuration.optString("hint", ""), content));
        required = configuration.optBoolean("required", false);

        setType(configuration.optString("type"));
    }

    private void linkFieldIfNeeded(JSONObject valueConfiguration) {
        if (valueConfiguration != null) {
            if ("local".equals(valueConfiguration.optString("type"))) {
                formHelper.registerValueListener(this, valueConfiguration.optString("value"));
            }
        }
    }

    /**
     * Only the four listed type names change the input type; an unknown or missing type keeps the
     * one from the layout.
     */
    private void setType(String type) {
        if ("inputpin".equals(type)) {
            value.setInputType(InputType.TYPE_CLASS_NUMBER |
                    InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            // Set password transformation if version less than API11
            // It is already set in API11+ by using TYPE_NUMBER_VARIATION_PASSWORD
            if (Build.VERSION.SDK_INT < 11) {
                value.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        } else if ("inputnumber".equals(type)) {
            value.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if ("inputphone".equals(type)) {
            value.setInputType(InputType.TYPE_CLASS_PHONE);
        } else if ("inputamount".equals(type)) {
            value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }

        // The secret handling reads back whatever input type is now set, so it also applies to the
        // layout's own type.
        int inputType = value.getInputType();

        if (secret) {
            // A bitwise test on the class bits: for inputnumber the type is TYPE_CLASS_NUMBER (2),
            // and 2 & TYPE_CLASS_TEXT (1) is 0, so the number password variation is added instead
            // of the text one.
            if ((inputType & InputType.TYPE_CLASS_TEXT) != 0) {
                // set TYPE_TEXT_VARIATION_PASSWORD
                inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
            } else if ((inputType & InputType.TYPE_CLASS_NUMBER) != 0) {
                // set TYPE_NUMBER_VARIATION_PASSWORD
                inputType |= InputType.TYPE_NUMBER_VARIATION_PASSWORD;
            }
            value.setInputType(inputType);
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

        // The clear icon is tinted with the same color key as the value text.
        clear.setColorFilter(theme.getColor(configuration.optString("valueColor", "value")));

        // Create drawable for background.
        UI.setBackground(this, ThemeHelper.roundRectBorderDrawable(getContext(),
                theme.getColor("inputBackground"), theme.getColor("inputBorder"), UI.dpToPx(getContext(), 5)));
    }

    @Override
    public void formValueChanged(String value) {
        this.value.setText(value);
    }

    @Override
    public String valueKeyPath() {
        String result = "";
        try {
            // Stays empty when value is not an object or has no inner value entry, because the
            // JSONException is swallowed.
            result = configuration.getJSONObject("value").getString("value");
        } catch (JSONException e) {
            // Ignore.
        }
        return result;
    }

    public void clear() {
        value.setText("");
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Ignore
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This is the only watcher callback that does anything; the visibility of the clear icon
        // follows the length of the new text.
        clear.setVisibility(s.length() == 0 ? GONE : VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Ignore
    }
}
