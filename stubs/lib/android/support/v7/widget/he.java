// Stand-in for appcompat's ActionBar.LayoutParams (obfuscated name he), over the platform one.
package android.support.v7.widget;

import android.app.ActionBar;

public class he extends ActionBar.LayoutParams {

    public he(int width, int height, int gravity) {
        super(width, height, gravity);
    }
}
