package se.lanteno.dynapp.view.form.validation;

/**
 * Syntax check of one field value.
 */
public interface FieldValidator {

	boolean isValid(String value);

	/**
	 * The message shown on the field when the value is not valid.
	 */
	String getError();
}
