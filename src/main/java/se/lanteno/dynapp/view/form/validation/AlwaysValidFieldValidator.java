/*
 * Field validator that accepts every value, null included, and returns null as its error text.
 */
package se.lanteno.dynapp.view.form.validation;

public class AlwaysValidFieldValidator implements FieldValidator {

	@Override
	public boolean isValid(String value) {
		return true;
	}

	@Override
	public String getError() {
		return null;
	}
}
