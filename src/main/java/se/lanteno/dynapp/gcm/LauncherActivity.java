/*
 * Extends the base launcher so each creation starts push registration unless an id is stored.
 */
package se.lanteno.dynapp.gcm;

import android.os.Bundle;

public class LauncherActivity extends se.lanteno.dynapp.LauncherActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GCMHelper.registerIfNeeded(this);
    }
}
