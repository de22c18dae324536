// Stand-in for Play Services' GoogleApiClient.ConnectionCallbacks (obfuscated name q).
package com.google.android.gms.common.api;

import android.os.Bundle;

public interface q {
    void onConnected(Bundle connectionHint);

    void onConnectionSuspended(int cause);
}
