// Stand-in for the support library's DrawableCompat (obfuscated name b.a.a_2).
package android.support.v4.b.a;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

public class a_2 {

    /** setTintList */
    public static void a(Drawable drawable, ColorStateList tint) {
        drawable.setTintList(tint);
    }

    /** wrap: platform drawables tint themselves */
    public static Drawable f(Drawable drawable) {
        return drawable;
    }
}
