// Stand-in for Play Services' location LocationListener (obfuscated name g).
package com.google.android.gms.location;

import android.location.Location;

public interface g {
    void onLocationChanged(Location location);
}
