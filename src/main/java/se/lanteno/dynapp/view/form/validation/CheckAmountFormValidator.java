/*
 * Form-level check that a current amount covers an amount to subtract, where the configuration
 * names both data fields. Failure text comes from the configuration's errormessage, with a fixed
 * default.
 */
package se.lanteno.dynapp.view.form.validation;

import org.json.JSONObject;

import se.lanteno.dynapp.util.JSONUtil;

public class CheckAmountFormValidator implements FormValidator {

	private final JSONObject configuration;

	public CheckAmountFormValidator(JSONObject configuration) {
		this.configuration = configuration;
	}

	/* (non-Javadoc)
	 * @see se.lanteno.dynapp.view.form.validation.FormValidator#valid(org.json.JSONObject)
	 */
	@Override
	public boolean valid(JSONObject data) {
		if (configuration != null && data != null) {
			try {
				// The keys stored under amountcurrent and amountsubtract are looked up in the data
				// through JSONUtil, and non-numeric text makes the check fail. Example: 100
				// against 100 passes, 99.5 against 100 fails.
				String amountCurrent = JSONUtil.getString(data, configuration.optString("amountcurrent"));
				String amountSubtract = JSONUtil.getString(data, configuration.optString("amountsubtract"));
				double current = Double.parseDouble(amountCurrent);
				double subtract = Double.parseDouble(amountSubtract);
				return (current >= subtract);
			} catch (NumberFormatException nfe) {
			}
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see se.lanteno.dynapp.view.form.validation.FormValidator#getError()
	 */
	@Override
	public String getError() {
		// A null configuration and a missing errormessage key give the same default text.
		if (configuration == null) {
			return "Failed to load valid configuration"; // TODO Don't hard code this message.
		}
		return configuration.optString("errormessage", "Failed to load valid configuration"); // TODO Don't hard code this message.
	}
}
