// Stand-in for the support library's DrawerLayout.LayoutParams (obfuscated name y).
package android.support.v4.widget;

import android.widget.FrameLayout;

public class y extends FrameLayout.LayoutParams {

    public y(int width, int height, int gravity) {
        super(width, height, gravity);
    }
}
