// Stand-in for the design library's TabLayout.Tab (obfuscated name cc): one tab view of a bu.
package android.support.design.widget;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

public final class cc {
    final TextView view;

    cc(TextView view) {
        this.view = view;
    }

    /** setIcon, shown above the title */
    public cc a(Drawable icon) {
        view.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        return this;
    }
}
