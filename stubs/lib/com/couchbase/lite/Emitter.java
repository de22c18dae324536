// Stand-in for Couchbase Lite's Emitter.
package com.couchbase.lite;

public interface Emitter {
    void emit(Object key, Object value);
}
