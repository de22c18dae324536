// Stand-in for Play Services maps' GoogleMap.OnMarkerDragListener (obfuscated name k).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.e;

public interface k {
    void onMarkerDragStart(e marker);

    void onMarkerDrag(e marker);

    void onMarkerDragEnd(e marker);
}
