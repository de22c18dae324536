/*
 * Creates a GridFragment for an action by passing a new instance through the shared fragment
 * preparation, and places such views in the master affinity by default.
 */
package se.lanteno.dynapp.view;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.ViewCreator;

/**
 * Helper class used to create a {@link GridFragment}.
 */
public class GridFragment$Creator implements ViewCreator
    {
        @Override
        public GridFragment create(Action action)
        {
            return (GridFragment) DynappBaseFragment.prepareFragment(new GridFragment(), action);
        }

        @Override
        public ViewAffinity defaultAffinity()
        {
            return ViewAffinity.MASTER;
        }

    }
