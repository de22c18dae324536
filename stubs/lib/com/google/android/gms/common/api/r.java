// Stand-in for Play Services' GoogleApiClient.OnConnectionFailedListener (obfuscated name r).
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public interface r {
    void onConnectionFailed(ConnectionResult result);
}
