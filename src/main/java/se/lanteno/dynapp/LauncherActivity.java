package se.lanteno.dynapp;

import android.app.Activity;
import android.os.Bundle;

/**
 * The app's entry: unpacks the bundled content, starts a sync and opens the root action of
 * root.json, then finishes. A relaunch with the RELOAD category does the same.
 */
public class LauncherActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new LauncherBootstrap(this).execute();
    }
}
