package se.lanteno.dynapp.view.form.validation;

import org.json.JSONObject;

/**
 * Check across the values of a whole form.
 */
public interface FormValidator {

	boolean valid(JSONObject data);

	String getError();
}
