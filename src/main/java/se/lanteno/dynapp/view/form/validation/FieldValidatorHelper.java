package se.lanteno.dynapp.view.form.validation;

import android.util.Log;

public class FieldValidatorHelper {

	private static final String TAG = FieldValidatorHelper.class.getSimpleName();

	/**
	 * Creates and returns an instance of the FieldValidator implementation
	 * that matches the given name value, or AlwaysValidFieldValidator if no
	 * matching validator could be found.
	 * 
	 * @param name
	 * @return a FieldValidator implementation
	 */
	public static FieldValidator createValidator(String name) {
		// Names are matched case-sensitively. A null or misspelt name leaves the field
		// unvalidated, with only a log warning.
		FieldValidator validator;

		if ("IsPersonalName".equals(name)) {
			validator = new PersonalNameFieldValidator();
		} else if ("IsBankAccount".equals(name)) {
			validator = new BankAccountFieldValidator();
		} else if ("IsAmount".equals(name)) {
			validator = new AmountFieldValidator();
		} else if ("IsMSISDN".equals(name)) {
			validator = new MsisdnFieldValidator();
		} else if ("IsAccount".equals(name)) {
			validator = new AccountFieldValidator();
		} else {
			Log.w(TAG, "Unsupported validator: " + name);
			validator = new AlwaysValidFieldValidator();
		}

		return validator;
	}

}
