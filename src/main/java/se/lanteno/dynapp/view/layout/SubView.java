package se.lanteno.dynapp.view.layout;

import android.view.ViewGroup;

/**
 * Interface to create subview in the weighted layout view.
 *
 */
public interface SubView {
    /**
     * Adds the sub view to viewGroup, with params applied to the added child.
     */
    public void addToViewGroup(ViewGroup viewGroup, ViewGroup.LayoutParams params);
}
