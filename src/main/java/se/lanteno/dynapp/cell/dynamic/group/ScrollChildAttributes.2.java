package se.lanteno.dynapp.cell.dynamic.group;

import android.content.Context;
import android.widget.FrameLayout;

import org.json.JSONObject;

class ScrollChildAttributes extends BaseChildAttributes {

    public ScrollChildAttributes(Context applicationContext, JSONObject configuration) {
        super(applicationContext, configuration);
    }

    /**
     * Both scroll containers extend FrameLayout, so children get FrameLayout params. The 0 by 0
     * size stays unless update() sets it, and gravity is applied after update().
     */
    @Override
    public FrameLayout.LayoutParams createLayoutParams(Context context) {
        final FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(0, 0);

        update(layoutParams);

        layoutParams.gravity = getGravity();

        return layoutParams;
    }
}
