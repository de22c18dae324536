package se.lanteno.dynapp;

import android.support.v7.widget.Toolbar;

/**
 * An activity that shows its action bar as a toolbar.
 */
public interface ActionBarProvider {
    Toolbar getActionBarToolbar();
}
