// Stand-in for appcompat's AppCompatRadioButton (obfuscated name bb), over android.widget.RadioButton.
package android.support.v7.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.RadioButton;

public class bb extends RadioButton {

    public bb(Context context) {
        super(context);
    }

    public void setSupportButtonTintList(ColorStateList tint) {
        setButtonTintList(tint);
    }
}
