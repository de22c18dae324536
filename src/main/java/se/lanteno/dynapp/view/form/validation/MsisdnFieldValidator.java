/*
 * Accepts phone numbers of 7 to 18 digits only, so a leading plus, spaces or dashes fail, and so
 * does null.
 */
package se.lanteno.dynapp.view.form.validation;

public class MsisdnFieldValidator implements FieldValidator {

	/* (non-Javadoc)
	 * @see se.lanteno.dynapp.view.form.validation.FieldValidator#isValid(java.lang.String)
	 */
	@Override
	public boolean isValid(String value) {
		if (value == null) {
			return false;
		}

		return value.matches("[0-9]{7,18}");
	}

	/* (non-Javadoc)
	 * @see se.lanteno.dynapp.view.form.validation.FieldValidator#getError()
	 */
	@Override
	public String getError() {
		return "Value is not a valid phone number.";
	}

}
