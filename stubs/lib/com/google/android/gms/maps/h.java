// Stand-in for Play Services maps' GoogleMap.OnCameraChangeListener (obfuscated name h).
package com.google.android.gms.maps;

public interface h {
    void onCameraChange(com.google.android.gms.maps.model.CameraPosition position);
}
