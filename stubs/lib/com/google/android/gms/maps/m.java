// Stand-in for Play Services maps' OnMapReadyCallback (obfuscated name m).
package com.google.android.gms.maps;

public interface m {
    void onMapReady(c_2 map);
}
