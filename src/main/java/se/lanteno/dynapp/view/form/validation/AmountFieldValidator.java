/*
 * Accepts amounts written as plain digits whose value is above zero.
 */
package se.lanteno.dynapp.view.form.validation;

public class AmountFieldValidator implements FieldValidator {

	/* (non-Javadoc)
	 * @see se.lanteno.dynapp.view.form.validation.FieldValidator#isValid(java.lang.String)
	 */
	@Override
	public boolean isValid(String value) {
		// Decimals, signs and separators fail the pattern, and "0" or "000" pass it but fail the
		// positive check. After the match, parsing cannot throw.
		if (value != null && value.matches("[0-9]+") && Double.parseDouble(value) > 0) {
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see se.lanteno.dynapp.view.form.validation.FieldValidator#getError()
	 */
	@Override
	public String getError() {
		return "Value is not valid as amount.";
	}
}
