/*
 * Creates a TabsFragment for an Action by passing a fresh instance through
 * DynappBaseFragment.prepareFragment, and reports MASTER as its default view affinity.
 */
package se.lanteno.dynapp.view.tab;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.ViewCreator;
import se.lanteno.dynapp.view.DynappBaseFragment;

public class TabsFragment$Creator implements ViewCreator {
    @Override
    public TabsFragment create(Action action) {
        TabsFragment fragment = new TabsFragment();
        return (TabsFragment) DynappBaseFragment.prepareFragment(fragment, action);
    }

    @Override
    public ViewAffinity defaultAffinity() {
        return ViewAffinity.MASTER;
    }
}
