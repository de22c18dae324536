// Stand-in for Dexter (obfuscated name b_2): answers from the platform's current grant state.
package com.karumi.dexter;

import android.content.Context;
import android.content.pm.PackageManager;

public final class b_2 {
    private static Context context;

    /** initialize */
    public static void a(Context theContext) {
        context = theContext.getApplicationContext();
    }

    /** checkPermission: reports at once whether the permission is granted; asks nobody. */
    public static void a(com.karumi.dexter.a.b.a_2 listener, String permission) {
        if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionGranted(new com.karumi.dexter.a.b_2());
        } else {
            listener.onPermissionDenied(new com.karumi.dexter.a.a_2());
        }
    }

    static void reset() {
        context = null;
    }
}
