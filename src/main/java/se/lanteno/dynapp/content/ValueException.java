/*
 * Checked base exception for content value errors, with optional message or cause.
 */
package se.lanteno.dynapp.content;

public class ValueException extends Exception {
    public ValueException() {
    }

    public ValueException(String s) {
        super(s);
    }

    public ValueException(Exception e) {
        super(e);
    }
}
