// Stand-in for Play Services maps' BitmapDescriptor (obfuscated name a_2).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** A marker icon: a bitmap, or a default marker of a hue when bitmap is null. */
public final class a_2 {
    public final Bitmap bitmap;
    public final float hue;

    a_2(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }
}
