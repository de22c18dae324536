// Stand-in for Play Services maps' LatLng.
package com.google.android.gms.maps.model;

/** A point: a = latitude, b = longitude. */
public final class LatLng {
    public final double a;
    public final double b;

    /**
     * Unlike Maps, latitude isn't clamped and longitude isn't wrapped.
     */
    public LatLng(double latitude, double longitude) {
        a = latitude;
        b = longitude;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LatLng && ((LatLng) o).a == a && ((LatLng) o).b == b;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(a) * 31 + Double.hashCode(b);
    }

    @Override
    public String toString() {
        return "lat/lng: (" + a + "," + b + ")";
    }
}
