package se.lanteno.dynapp.view.layout;

import android.view.View;
import android.view.ViewGroup;

/**
 * Class to create a view in the weighted layout view.
 *
 */
public class ViewSubView implements SubView {

    private View view;

    public ViewSubView(View view) {
        this.view = view;
    }

    @Override
    public void addToViewGroup(ViewGroup viewGroup, ViewGroup.LayoutParams params) {
        // Params are set before adding. The wrapped view must not already have a parent when
        // added.
        view.setLayoutParams(params);
        viewGroup.addView(view);
    }

}
