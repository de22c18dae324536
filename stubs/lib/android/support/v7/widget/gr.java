// Stand-in for appcompat's SwitchCompat (obfuscated name gr), over android.widget.Switch.
package android.support.v7.widget;

import android.content.Context;
import android.widget.Switch;

public class gr extends Switch {

    public gr(Context context) {
        super(context);
    }
}
