/*
 * Checked exception that carries only a message, for a document specification that is rejected.
 */
package se.lanteno.dynapp.content.local;

public class InvalidSpecificationException extends Exception {

    public InvalidSpecificationException(String theMessage)
    {
        super( theMessage );
    }
}
