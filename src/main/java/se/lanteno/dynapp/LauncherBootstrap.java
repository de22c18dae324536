/*
 * Starts the app in the background, then opens its root screen. doInBackground runs Bootstrap and
 * reloads localization, logging any failure, and then restarts the sync check. onPostExecute runs
 * on the UI thread: it reads root.json, picks its tablet section on tablets, builds the root
 * action with an isRoot extra and hands it to the action handler. If any of that fails it opens
 * ForceSyncActivity instead, and the launching activity is finished either way.
 */
package se.lanteno.dynapp;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

import se.lanteno.dynapp.statistics.StatsRegister;
import se.lanteno.dynapp.util.UIUtil;

public class LauncherBootstrap extends AsyncTask<Void, Void, Void> {

	private Activity activity;

	public LauncherBootstrap(Activity activity) {
		this.activity = activity;
	}

	private static final String TAG = LauncherBootstrap.class.getSimpleName();

	@Override
	protected Void doInBackground(Void... params) {
		try {
			Bootstrap.bootstrap(activity);
			Localization.instance().forceReload();
		} catch (Exception e) {
			Log.e(TAG, "Bootstrap fail.", e);
		}
		
		// Runs even when bootstrap failed, cancelling any scheduled sync before checking
		// immediately.
		SyncStart.cancel(activity);
		SyncStart.checkNow(activity);

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		JSONObject json = null;
		final DataProvider dataProvider = new DataProvider(activity);
		try {
			JSONObject jsonObject = new JSONObject(dataProvider.getString("root.json"));
			Bundle extra = new Bundle();
			extra.putBoolean("isRoot", true);
			if (jsonObject.has("splash")) {
				extra.putString("splash", jsonObject.optString("splash"));
			}
			if (UIUtil.isTablet(activity) && jsonObject != null) {
				if (jsonObject.has("tablet")) {
					json = jsonObject.optJSONObject("tablet");
					Log.d(TAG, "Using tablet action: " + json);
				}
				if (json == null) {
					json = jsonObject;
				}
			} else {
				json = jsonObject;
			}
			Action action = new Action.Builder().fromJson(activity, json, null).setExtra(extra).build(activity);

			// An action that is neither fullscreen nor master is rebuilt with master affinity, so
			// the root always opens as a master view.
			if (action.getAffinity() != ViewAffinity.FULLSCREEN && action.getAffinity() != ViewAffinity.MASTER) action = new Action.Builder().fromAction(action).setAffinity(ViewAffinity.MASTER).build(activity);
			
			ActionHandlerFactory.getInstance(activity).handle(activity, action);
			StatsRegister.getInstance(activity).registerActionNow("app-start", "");

		} catch (Exception e) {
			Log.w(TAG, "Failed to launch root action.", e);
			forceSyncDynapp();
		}

		activity.finish();
	}

	private void forceSyncDynapp() {
		activity.startActivity(new Intent(activity, ForceSyncActivity.class));
	}
}
