// Stand-in for Play Services' GoogleApiClient (obfuscated name n), over the platform LocationManager.
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.g;

import java.util.HashMap;
import java.util.Map;

public class n {
    public final LocationManager locationManager;
    /** The platform listeners that hand updates on to each location listener. */
    public final Map<g, LocationListener> listeners = new HashMap<>();
    private final q callbacks;
    private boolean connected;

    n(Context context, q callbacks) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.callbacks = callbacks;
    }

    /** connect(): succeeds, and reports it on the main looper. */
    public void b() {
        new Handler(Looper.getMainLooper()).post(() -> {
            connected = true;
            if (callbacks != null) {
                callbacks.onConnected(null);
            }
        });
    }

    /** disconnect() */
    public void c() {
        connected = false;
    }

    /** isConnected() */
    public boolean d() {
        return connected;
    }
}
