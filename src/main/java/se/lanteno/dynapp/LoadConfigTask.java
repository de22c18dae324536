/*
 * Loads a JSON configuration off the UI thread. doInBackground reads the resource named by the
 * first parameter through DataProvider and parses it, then onPostExecute passes the result to the
 * LoadingCompleteListener on the UI thread.
 */
package se.lanteno.dynapp;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadConfigTask extends AsyncTask<String, Void, JSONObject> {

	private static final String TAG = LoadConfigTask.class.getSimpleName();
	
	private final Context context;
	private final LoadingCompleteListener listener;
	
	public LoadConfigTask(Context context, LoadingCompleteListener listener) {
		this.context = context;
		this.listener = listener;
	}
	
	protected JSONObject doInBackground(String... params) {
	    
		DataProvider dataProvider = new DataProvider(context);
		final String locksConfig;
		JSONObject actionJson = null;
		try {
			// Only params[0] is read; any further parameters are ignored.
			locksConfig = dataProvider.getString(params[0]);
			actionJson = new JSONObject(locksConfig);
		} catch (IOException e) {
			Log.e(TAG, "Could not get hold of resource", e);
		} catch (JSONException e) {
			Log.e(TAG, "Could not get valid JSON configuration", e);
		}
		// Stays null when reading or parsing fails, so the listener receives null and has to
		// handle that case.
		return actionJson;
	}

	protected void onPostExecute(JSONObject jsonObject) {
		listener.loadingComplete(jsonObject);
	}

	public interface LoadingCompleteListener {

		public void loadingComplete(JSONObject jsonObject);
		
	}
}
