// Stand-in for the support library's VectorDrawableCompat: the platform inflates vector drawables.
package android.support.graphics.drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class VectorDrawableCompat {

    public static Drawable create(Resources resources, int id, Resources.Theme theme) {
        return resources.getDrawable(id, theme);
    }
}
