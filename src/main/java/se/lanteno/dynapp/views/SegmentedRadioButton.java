/*
 * A RadioButton that carries an icon for SegmentedRadioGroup to layer into its background. The
 * group reads the icon when it builds backgrounds, so setIconDrawable must be called before that.
 */
package se.lanteno.dynapp.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.RadioButton;

public class SegmentedRadioButton extends RadioButton {
    private Drawable icon;

    public SegmentedRadioButton(Context context) {
        super(context);
    }

    public void setIconDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).setGravity(Gravity.CENTER);
        }
        this.icon = drawable;
    }

    public Drawable getIcon() {
        return icon;
    }
}
