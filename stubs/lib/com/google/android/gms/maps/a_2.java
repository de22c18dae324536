// Stand-in for Play Services maps' CameraUpdate (obfuscated name a_2).
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A camera move: to a target and zoom, or to fit bounds with a padding. */
public final class a_2 {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    a_2(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** Fitting bounds needs the map's size; a world is 256 * 2^zoom pixels wide. */
    CameraPosition resolve(View view) {
        if (bounds == null) {
            return new CameraPosition(target, zoom);
        }
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            throw new IllegalStateException("Map size can't be 0");
        }
        LatLng sw = bounds.southwest;
        LatLng ne = bounds.northeast;
        double fitX = Math.max(1, view.getWidth() - 2 * padding) * 360 / 256.0 / Math.max(ne.b - sw.b, 1e-9);
        double fitY = Math.max(1, view.getHeight() - 2 * padding) * 180 / 256.0 / Math.max(ne.a - sw.a, 1e-9);
        double fit = Math.log(Math.min(fitX, fitY)) / Math.log(2);
        return new CameraPosition(new LatLng((sw.a + ne.a) / 2, (sw.b + ne.b) / 2), (float) Math.max(0, Math.min(21, fit)));
    }
}
