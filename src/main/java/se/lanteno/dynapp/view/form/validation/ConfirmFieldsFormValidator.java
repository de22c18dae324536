/*
 * Form-level check that two data fields, named by the configuration's field and confirmfield keys,
 * hold identical non-empty text. A null configuration or null data fails, and getError prefers the
 * configured errormessage.
 */
package se.lanteno.dynapp.view.form.validation;

import org.json.JSONObject;

public class ConfirmFieldsFormValidator implements FormValidator {

	private final JSONObject configuration;

	public ConfirmFieldsFormValidator(JSONObject configuration) {
		this.configuration = configuration;
	}

	/* (non-Javadoc)
	 * @see se.lanteno.dynapp.view.form.validation.FormValidator#valid(org.json.JSONObject)
	 */
	@Override
	public boolean valid(JSONObject data) {
		if (configuration != null && data != null) {
			String value1 = null;
			String value2 = null;
			// Missing entries give null and fail. Matching is exact and case-sensitive, so "abc"
			// against "ABC" fails, and so do two empty strings.
			value1 = data.optString(configuration.optString("field"), null);
			value2 = data.optString(configuration.optString("confirmfield"), null);
			if (value1 != null && value2 != null
					&& value1.length() > 0 && value2.length() > 0
					&& value1.equals(value2)) {
				return true;
			}
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see se.lanteno.dynapp.view.form.validation.FormValidator#getError()
	 */
	@Override
	public String getError() {
		if (configuration == null) {
			return "Failed to load valid configuration"; // TODO Don't hard code this message.
		}
		return configuration.optString("errormessage", "Failed to load valid configuration"); // TODO Don't hard code this message.
	}
}
