/*
 * Accepts account numbers of 1 to 16 characters, each a digit or hyphen, and rejects null.
 */
package se.lanteno.dynapp.view.form.validation;

public class AccountFieldValidator implements FieldValidator {

	/* (non-Javadoc)
	 * @see se.lanteno.dynapp.view.form.validation.FieldValidator#isValid(java.lang.String)
	 */
	@Override
	public boolean isValid(String value) {
		if (value == null) {
			return false;
		}

		// Example: "1234-5678" passes, while "" and any 17-character string fail.
		return value.matches("[0-9\\-]{1,16}");
	}

	/* (non-Javadoc)
	 * @see se.lanteno.dynapp.view.form.validation.FieldValidator#getError()
	 */
	@Override
	public String getError() {
		return "Value is not a valid account number.";
	}

}
