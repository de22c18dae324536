/*
 * Factory that builds a ListFragment prepared with the given action through
 * DynappBaseFragment.prepareFragment, placing it in the master affinity by default.
 */
package se.lanteno.dynapp.view;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.ViewCreator;

public class ListFragment$Creator implements ViewCreator {

    public ListFragment$Creator() {
    }

    @Override
    public ViewAffinity defaultAffinity() {

        return ViewAffinity.MASTER;
    }

    @Override
    public ListFragment create(Action action) {

        return (ListFragment) DynappBaseFragment.prepareFragment(new ListFragment(), action);
    }
    
}
