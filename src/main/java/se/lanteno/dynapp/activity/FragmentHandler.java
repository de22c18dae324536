package se.lanteno.dynapp.activity;

import android.support.v4.app.Fragment;

/**
 * An activity that shows one main fragment.
 */
public interface FragmentHandler {
    Fragment getFragment();
}
