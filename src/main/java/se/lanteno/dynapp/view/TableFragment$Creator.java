/*
 * Creates a TableFragment prepared with the given action through
 * DynappBaseFragment.prepareFragment, and reports DETAIL as its default affinity.
 */
package se.lanteno.dynapp.view;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.ViewCreator;

public class TableFragment$Creator implements ViewCreator {
    @Override
    public TableFragment create(Action action) {
        return (TableFragment) DynappBaseFragment.prepareFragment(new TableFragment(), action);
    }
    @Override
    public ViewAffinity defaultAffinity() {
        return ViewAffinity.DETAIL;
    }
}
