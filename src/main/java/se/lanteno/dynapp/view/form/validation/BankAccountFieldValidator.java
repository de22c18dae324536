/*
 * Accepts bank account numbers of 1 to 32 characters, each a digit or hyphen; null and the empty
 * string fail.
 */
package se.lanteno.dynapp.view.form.validation;

public class BankAccountFieldValidator implements FieldValidator {

	/* (non-Javadoc)
	 * @see se.lanteno.dynapp.view.form.validation.FieldValidator#isValid(java.lang.String)
	 */
	@Override
	public boolean isValid(String value) {
		if (value == null) {
			return false;
		}

		return value.matches("[0-9\\-]{1,32}");
	}

	/* (non-Javadoc)
	 * @see se.lanteno.dynapp.view.form.validation.FieldValidator#getError()
	 */
	@Override
	public String getError() {
		return "Value is not a valid bank account.";
	}

}
