// Stand-in for appcompat's AppCompatCheckBox (obfuscated name al), over android.widget.CheckBox.
package android.support.v7.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.CheckBox;

public class al extends CheckBox {

    public al(Context context) {
        super(context);
    }

    public void setSupportButtonTintList(ColorStateList tint) {
        setButtonTintList(tint);
    }
}
