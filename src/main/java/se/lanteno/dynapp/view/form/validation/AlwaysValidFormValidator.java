/*
 * Form validator that accepts any data, null included, and returns null as its error text.
 */
package se.lanteno.dynapp.view.form.validation;

import org.json.JSONObject;

public class AlwaysValidFormValidator implements FormValidator {

	@Override
	public boolean valid(JSONObject data) {
		return true;
	}

	@Override
	public String getError() {
		return null;
	}
}
