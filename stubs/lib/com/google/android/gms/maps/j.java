// Stand-in for Play Services maps' GoogleMap.OnMarkerClickListener (obfuscated name j).
package com.google.android.gms.maps;

public interface j {
    boolean onMarkerClick(com.google.android.gms.maps.model.e marker);
}
