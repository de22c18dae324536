// Stand-in for Play Services' LocationRequest.
package com.google.android.gms.location;

import android.location.LocationManager;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    long interval;
    int priority;

    /** setInterval(millis) */
    public LocationRequest a(long millis) {
        interval = millis;
        return this;
    }

    /** setFastestInterval(millis): the platform manager has no such bound. */
    public LocationRequest b(long millis) {
        return this;
    }

    /** setPriority(priority) */
    public LocationRequest a(int priority) {
        this.priority = priority;
        return this;
    }

    /**
     * Only high accuracy picks GPS; any other priority, including the unset 0, uses the network
     * provider.
     */
    String provider() {
        return priority == PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
    }
}
