/*
 * Signals that a requested content value is absent or has the wrong type.
 */
package se.lanteno.dynapp.content;

public class NoValueException extends ValueException {
    public NoValueException() {
    }

    public NoValueException(String s) {
        super(s);
    }

    public NoValueException(Exception e) {
        super(e);
    }
}
