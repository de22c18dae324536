/*
 * Builds an image popup cell by inflating popup_cell_image into this frame from every constructor;
 * unlike the other popup cells it applies no theme styling.
 */
package se.lanteno.dynapp.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import se.lanteno.dynapp.R;

public class PopupImage extends FrameLayout {

    public PopupImage(Context context) {
        super(context);
        init(context);
    }


    public PopupImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public PopupImage(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init(context);
    }


    private void init(Context context) {
        // Attaching to this frame makes the inflated views its children.
        LayoutInflater.from(context).inflate(R.layout.popup_cell_image, this, true);
    }
}
