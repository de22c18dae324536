// Stand-in for Play Services maps' GoogleMap.OnInfoWindowClickListener (obfuscated name i).
package com.google.android.gms.maps;

public interface i {
    void onInfoWindowClick(com.google.android.gms.maps.model.e marker);
}
