// Stand-in for the support library's MenuItemCompat (obfuscated name ar).
package android.support.v4.view;

import android.view.MenuItem;

public class ar {

    /** setShowAsAction */
    public static void a(MenuItem item, int actionEnum) {
        item.setShowAsAction(actionEnum);
    }
}
