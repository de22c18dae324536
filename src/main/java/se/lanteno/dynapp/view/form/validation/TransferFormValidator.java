/*
 * Transfer form check that delegates to ConfirmFieldsFormValidator using the nested confirmfields
 * object of its configuration. The constructor needs a non-null configuration. Without the nested
 * object, valid always returns false and getError returns the default message.
 */
package se.lanteno.dynapp.view.form.validation;

import org.json.JSONObject;

public class TransferFormValidator implements FormValidator {

	boolean confirmFields;
	
	private JSONObject fieldConfiguration;
	boolean configurationsExist;

	public TransferFormValidator(JSONObject configuration) {
		fieldConfiguration = configuration.optJSONObject("confirmfields");
		configurationsExist = (fieldConfiguration != null);
	}

	/* (non-Javadoc)
	 * @see se.lanteno.dynapp.view.form.validation.FormValidator#valid(org.json.JSONObject)
	 */
	@Override
	public boolean valid(JSONObject data) {
		if (!configurationsExist) {
			return false;
		}
		ConfirmFieldsFormValidator confirmFieldsValidator = new ConfirmFieldsFormValidator(fieldConfiguration);
		// A new confirm validator is built on each call, and its result is both kept in
		// confirmFields and returned.
		confirmFields = confirmFieldsValidator.valid(data);
		return confirmFields;
	}

	/* (non-Javadoc)
	 * @see se.lanteno.dynapp.view.form.validation.FormValidator#getError()
	 */
	@Override
	public String getError() {
		if (!configurationsExist) {
			return "Failed to load valid configuration"; // TODO Don't hard code this message.
		}
		return fieldConfiguration.optString("errormessage", "Failed to load valid configuration"); // TODO Don't hard code this message.
	}
}
