/*
 * Creates an InfoFragment prepared from the given action and reports MASTER as its default
 * affinity.
 */
package se.lanteno.dynapp.view;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.ViewCreator;

public class InfoFragment$Creator implements ViewCreator {

    @Override
    public InfoFragment create(Action action) {
        return (InfoFragment) DynappBaseFragment.prepareFragment(new InfoFragment(), action);
    }

    @Override
    public ViewAffinity defaultAffinity() {
        return ViewAffinity.MASTER;
    }

}
