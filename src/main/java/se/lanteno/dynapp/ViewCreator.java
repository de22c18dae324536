package se.lanteno.dynapp;

import android.support.v4.app.Fragment;

/**
 * Creates the fragment for one view type.
 */
public interface ViewCreator {
    Fragment create(Action action);

    ViewAffinity defaultAffinity();
}
