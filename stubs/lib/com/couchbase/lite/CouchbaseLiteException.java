// Stand-in for Couchbase Lite's CouchbaseLiteException.
package com.couchbase.lite;

/**
 * Holds only a message or a cause, with no status code.
 */
public class CouchbaseLiteException extends Exception {

    public CouchbaseLiteException(String message) {
        super(message);
    }

    public CouchbaseLiteException(Throwable cause) {
        super(cause);
    }
}
