/*
 * Creates a SplitFragment prepared with the given action through
 * DynappBaseFragment.prepareFragment, and reports FULLSCREEN as its default affinity.
 */
package se.lanteno.dynapp.view;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.ViewCreator;

public class SplitFragment$Creator implements ViewCreator {
    @Override
    public SplitFragment create(Action action) {
        return (SplitFragment) DynappBaseFragment.prepareFragment(new SplitFragment(), action);
    }
    @Override
    public ViewAffinity defaultAffinity() {
        return ViewAffinity.FULLSCREEN;
    }
}
