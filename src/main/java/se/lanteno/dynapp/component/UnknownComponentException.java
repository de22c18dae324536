/*
 * Checked exception raised when an action or name does not map to a registered component, or when
 * a creator produces none.
 */
package se.lanteno.dynapp.component;

public class UnknownComponentException extends Exception {

    public UnknownComponentException(String message) {
        super(message);
    }
}
