/*
 * Child attributes for members of a stack group, producing FrameLayout parameters that take their
 * gravity from the inherited configuration.
 */
package se.lanteno.dynapp.cell.dynamic.group;

import android.content.Context;
import android.widget.FrameLayout;

import org.json.JSONObject;

class StackChildAttributes extends BaseChildAttributes {

    public StackChildAttributes(Context applicationContext, JSONObject configuration){
        super(applicationContext, configuration);
    }

    @Override
    public FrameLayout.LayoutParams createLayoutParams(Context context) {
        final FrameLayout.LayoutParams layoutParams;

        // Width and height start at 0. update runs afterwards on the same object, so anything it
        // sets overrides these starting values.
        layoutParams = new FrameLayout.LayoutParams(0,
                0,
                getGravity());

        update(layoutParams);

        return layoutParams;
    }
}
