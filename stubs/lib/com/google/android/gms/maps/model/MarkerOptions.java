// Stand-in for Play Services maps' MarkerOptions.
package com.google.android.gms.maps.model;

/**
 * Lacks Play Services' other marker options, such as draggable or anchor.
 */
public final class MarkerOptions {
    LatLng position;
    String title;
    String snippet;
    a_2 icon;

    /** position(point) */
    public MarkerOptions a(LatLng point) {
        position = point;
        return this;
    }

    /** title(text) */
    public MarkerOptions a(String text) {
        title = text;
        return this;
    }

    /** snippet(text) */
    public MarkerOptions b(String text) {
        snippet = text;
        return this;
    }

    /** icon(descriptor) */
    public MarkerOptions a(a_2 descriptor) {
        icon = descriptor;
        return this;
    }
}
