// Stand-in for Dexter's PermissionListener (obfuscated name a_2).
package com.karumi.dexter.a.b;

public interface a_2 {
    void onPermissionGranted(com.karumi.dexter.a.b_2 response);

    void onPermissionDenied(com.karumi.dexter.a.a_2 response);

    void onPermissionRationaleShouldBeShown(com.karumi.dexter.a.c_2 request, com.karumi.dexter.l token);
}
