/*
 * Accepts names of one or more letters, digits, spaces and the listed punctuation; null and the
 * empty string fail.
 */
package se.lanteno.dynapp.view.form.validation;

public class PersonalNameFieldValidator implements FieldValidator {

	/* (non-Javadoc)
	 * @see se.lanteno.dynapp.view.form.validation.FieldValidator#isValid(java.lang.String)
	 */
	@Override
	public boolean isValid(String value) {
		if (value == null) {
			return false;
		}

		// \p{L} matches letters in any script, so accented names pass, while characters such as #
		// or a newline fail.
		return value.matches("^[\\p{L}0-9 .,()!?:/+*=@'_-]+$");
	}

	/* (non-Javadoc)
	 * @see se.lanteno.dynapp.view.form.validation.FieldValidator#getError()
	 */
	@Override
	public String getError() {
		return "Value is not a valid name.";
	}

}
