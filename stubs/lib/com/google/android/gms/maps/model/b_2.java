// Stand-in for Play Services maps' BitmapDescriptorFactory (obfuscated name b_2).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class b_2 {
    /** defaultMarker(hue) */
    public static a_2 a(float hue) {
        return new a_2(null, hue);
    }

    /** fromBitmap(bitmap) */
    public static a_2 a(Bitmap bitmap) {
        return new a_2(bitmap, 0);
    }
}
