/*
 * Checked exception, carrying only a message, thrown by QueryParser.parse when a query string
 * can't be turned into a Query.
 */
package se.lanteno.dynapp.content.local;

public class InvalidQueryException extends Exception
{

    public InvalidQueryException( String theMessage )
    {
        super( theMessage );
    }
}
