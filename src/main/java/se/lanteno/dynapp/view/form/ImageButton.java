/*
 * An image field with a label that also acts as a button. After ImageField binds the image and
 * label, it may build a validator from a config file and sets a click listener. On click the
 * listener hides the keyboard, optionally runs the form-wide check, then runs the validator and
 * either calls handleAction or shows the error in a dialog. It keeps ImageField's validate and
 * getValue, so it is always valid and has no value.
 */
package se.lanteno.dynapp.view.form;

import android.content.Context;
import android.support.v4.app.al;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.dialog.MessageDialogFragment;
import se.lanteno.dynapp.view.form.validation.FormValidator;
import se.lanteno.dynapp.view.form.validation.FormValidatorHelper;

public class ImageButton extends ImageField {

    FormHandler formHandler;
    FormValidator validator;

    private String TAG = ImageButton.class.getSimpleName();

    public ImageButton(Context context) {
        super(context);
    }

    public ImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void configure(FormHelper helper, final FormHandler formHandler, JSONObject config, Content content) {
        // The superclass runs first so the image and label are bound before the click behaviour is
        // added.
        super.configure(helper, formHandler, config, content);
        this.formHandler = formHandler;
        this.configuration = config;

        JSONObject validation = config.optJSONObject("validation");
        if (validation != null) {
            DataProvider provider = new DataProvider(getContext());
            try {
                // A missing "config" key throws JSONException, caught below, leaving no validator.
                String configFile = validation.getString("config");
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

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();

                // Runs the form-wide check only when "validatefields" is true. A failure stops the
                // click here.
                if (!configuration.optBoolean("validatefields", false) || formHandler.validateFields()) {
                    // The validator is given the values of all fields. On failure its error is
                    // shown and the action is skipped.
                    if (validator == null || validator.valid(formHandler.getValues())) {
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
        imm.hideSoftInputFromWindow(getWindowToken(), 0); // hide
    }

    final void displayError(String error) {
        // The context must be an al instance, or the cast throws ClassCastException.
        MessageDialogFragment.newInstance(error).show(((al)getContext()).getSupportFragmentManager(), null);
    }


}
