/*
 * Checked exception for an invalid component request, which can be created with or without a
 * message.
 */
package se.lanteno.dynapp.component;

public class InvalidRequestException extends Exception{

    public InvalidRequestException() {
    }

    public InvalidRequestException(String message) {
        super(message);
    }
}
