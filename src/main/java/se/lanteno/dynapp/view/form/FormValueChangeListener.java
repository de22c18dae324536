package se.lanteno.dynapp.view.form;

/**
 * A field that follows the value of another field.
 */
public interface FormValueChangeListener {

    void formValueChanged(String value);

    /**
     * The key path of the followed value, e.g. "account.name".
     */
    String valueKeyPath();
}
