// Stand-in for Play Services' LocationServices (obfuscated name i): the fused API over the platform LocationManager.
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.n;

public final class i {
    /** API */
    public static final Api a = new Api();
    /** FusedLocationApi */
    public static final FusedLocationApi b = new FusedLocationApi();

    public static final class Api {
    }

    public static final class FusedLocationApi {
        /** removeLocationUpdates(client, listener) */
        public void a(n client, g listener) {
            LocationListener platform = client.listeners.remove(listener);
            if (platform != null) {
                client.locationManager.removeUpdates(platform);
            }
        }

        /** requestLocationUpdates(client, request, listener): the last known location comes first. */
        public void a(n client, LocationRequest request, g listener) {
            a(client, listener);
            LocationListener platform = listener::onLocationChanged;
            client.listeners.put(listener, platform);
            Location last = client.locationManager.getLastKnownLocation(request.provider());
            if (last != null) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    // The posted last fix is dropped if the listener was removed or registered
                    // again before it runs.
                    if (client.listeners.get(listener) == platform) {
                        listener.onLocationChanged(last);
                    }
                });
            }
            // Updates always arrive on the main looper, whatever thread asked.
            client.locationManager.requestLocationUpdates(request.provider(), request.interval, 0, platform, Looper.getMainLooper());
        }
    }
}
