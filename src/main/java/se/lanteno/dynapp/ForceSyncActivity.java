/*
 * Shows a sync screen and starts an immediate sync with itself as the listener, then acts on the
 * result code. Codes 0 and 1 relaunch the app through its launch intent; any other code restores
 * the built-in app configuration, shows a failure toast and closes.
 */
package se.lanteno.dynapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ae;
import android.util.Log;
import android.widget.Toast;

public class ForceSyncActivity extends ae implements DataChangeListener {

	private static final String TAG = ForceSyncActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_configuration);
		SyncStart.checkNow(this, this);
	}

	@Override
	public void refresh(int changed, String extra) {
		switch (changed) {
			case 0:
			case 1:
				Log.d(TAG, "Sync completed, restarting.");
				restartApplication();
				break;
			default:
				Log.d(TAG, "Sync failed");
				AppConfig.restoreBuiltInAppConfiguration(this);
				Toast.makeText(this, "Failed to load application", Toast.LENGTH_LONG).show();
				finish();
				break;
		}
	}

	private void restartApplication() {
		Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
		// CLEAR_TOP clears activities above an existing launcher instance, and the RELOAD category
		// marks the relaunch before this screen finishes.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addCategory("se.lanteno.dynapp.category.RELOAD");
		startActivity(i);
		finish();
	}
}
