/*
 * Creates a StackFragment prepared with the given action through
 * DynappBaseFragment.prepareFragment, and reports CONTAINED as its default affinity.
 */
package se.lanteno.dynapp.view;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.ViewCreator;

public class StackFragment$Creator implements ViewCreator {
    @Override
    public StackFragment create(Action action) {
        return (StackFragment) DynappBaseFragment.prepareFragment(new StackFragment(), action);
    }
    @Override
    public ViewAffinity defaultAffinity() {
        return ViewAffinity.CONTAINED;
    }
}
