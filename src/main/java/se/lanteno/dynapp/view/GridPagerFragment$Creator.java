/*
 * Creates a GridPagerFragment prepared from the given action and reports DETAIL as its default
 * affinity.
 */
package se.lanteno.dynapp.view;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.ViewCreator;

public class GridPagerFragment$Creator implements ViewCreator {

    @Override
    public GridPagerFragment create(Action action) {
        return (GridPagerFragment) DynappBaseFragment.prepareFragment(new GridPagerFragment(), action);
    }

    @Override
    public ViewAffinity defaultAffinity() {
        return ViewAffinity.DETAIL;
    }

}
