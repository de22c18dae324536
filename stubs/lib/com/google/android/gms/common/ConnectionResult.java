// Stand-in for Play Services' ConnectionResult.
package com.google.android.gms.common;

public final class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    /** getErrorCode() */
    public int c() {
        return errorCode;
    }
}
