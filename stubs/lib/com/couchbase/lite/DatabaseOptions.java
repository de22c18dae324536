// Stand-in for Couchbase Lite's DatabaseOptions.
package com.couchbase.lite;

public class DatabaseOptions {
    boolean create;

    public void setCreate(boolean create) {
        this.create = create;
    }
}
