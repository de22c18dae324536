// Stand-in for Play Services maps' GoogleMapOptions.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** Only the camera is kept: the placeholder map draws no controls for the other options. */
public final class GoogleMapOptions {
    CameraPosition camera;

    /** camera(position) */
    public GoogleMapOptions a(CameraPosition position) {
        camera = position;
        return this;
    }

    /** compassEnabled */
    public GoogleMapOptions c(boolean enabled) {
        return this;
    }

    /** mapToolbarEnabled */
    public GoogleMapOptions d(boolean enabled) {
        return this;
    }

    public GoogleMapOptions e(boolean enabled) {
        return this;
    }

    public GoogleMapOptions f(boolean enabled) {
        return this;
    }

    /** myLocationButtonEnabled */
    public GoogleMapOptions h(boolean enabled) {
        return this;
    }
}
