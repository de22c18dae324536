/*
 * Pairs a JSON array of recorded actions with their database row ids and turns them into a report
 * object; the ids let the caller delete exactly the reported rows afterwards.
 */
package se.lanteno.dynapp.statistics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsCollection {

	private final static String TAG = StatsCollection.class.getSimpleName();
	private final JSONArray actions;
	private final Long[] actionIds;

	public StatsCollection(JSONArray actions, Long[] actionIds) {
		this.actions = actions;
		this.actionIds = actionIds;
	}

	public JSONObject getReport(Context context) {
		JSONObject post;
		// Emptiness is judged by the ids alone, so null or zero ids give a null report even if
		// actions holds entries.
		if (isEmpty()) {
			post = null;
		} else {
			post = new JSONObject();
			try {
				post.put("actions", actions);
				post.put("platform", currentPlatform());
				post.put("appversion", getVersionName(context));
				post.put("platformversion", Build.VERSION.RELEASE);
			} catch (JSONException e) {
				Log.e(TAG, "Could not add actions");
			}
		}
		return post;
	}

	public static String currentPlatform() {
		// E.g. os.name "qnx" yields "blackberry"; any other value, including null, yields
		// "android".
		if ("qnx".equals(System.getProperty("os.name"))) {
			return "blackberry";
		} else {
			return "android";
		}
	}

	private boolean isEmpty() {
		return (actionIds == null || actionIds.length <= 0);
	}

	/**
	 * Falls back to "Unknown" for a null context or a package that cannot be found.
	 */
	private String getVersionName(Context context) {
		String versionName;
		if (context != null) {
			try {
				PackageInfo pInfo = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
				versionName = pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG, "Could not resolve version name");
				versionName = "Unknown";
			}
		} else {
			versionName = "Unknown";
		}
		return versionName;
	}

	protected Long[] getActionIds() {
		return actionIds;
	}
}
