// Stand-in for Dexter's PermissionToken (obfuscated name l).
package com.karumi.dexter;

public interface l {
    /** continuePermissionRequest */
    void a();
}
