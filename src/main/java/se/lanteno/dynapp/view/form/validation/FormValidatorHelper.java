package se.lanteno.dynapp.view.form.validation;

import android.util.Log;

import org.json.JSONObject;

public class FormValidatorHelper {

	private static final String TAG = FormValidatorHelper.class.getSimpleName();

	/**
	 * Creates and returns an instance of the FormValidator implementation
	 * that matches the given name value, or AlwaysValidFormValidator if no
	 * matching validator could be found.
	 * 
	 * @param name
	 * @return a FormValidator implementation
	 */
	public static FormValidator createValidator(String name, JSONObject configuration) {
		// Names are lower-case and matched exactly. Unknown names fall back to a form validator
		// that always passes.
		FormValidator validator;

		if ("confirmfields".equals(name)) {
			validator = new ConfirmFieldsFormValidator(configuration);
		} else if ("checkamount".equals(name)) {
			validator = new CheckAmountFormValidator(configuration); 
		} else if ("transfer".equals(name)) {
			validator = new TransferFormValidator(configuration);
		} else {
			Log.w(TAG, "Unsupported validator: " + name);
			validator = new AlwaysValidFormValidator();
		}

		return validator;
	}

}
