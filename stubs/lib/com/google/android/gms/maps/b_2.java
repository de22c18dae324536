// Stand-in for Play Services maps' CameraUpdateFactory (obfuscated name b_2).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class b_2 {
    /** newLatLngZoom(target, zoom) */
    public static a_2 a(LatLng target, float zoom) {
        return new a_2(target, zoom, null, 0);
    }

    /** newLatLngBounds(bounds, padding) */
    public static a_2 a(LatLngBounds bounds, int padding) {
        return new a_2(null, 0, bounds, padding);
    }
}
