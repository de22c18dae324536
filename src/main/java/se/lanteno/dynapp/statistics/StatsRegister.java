/*
 * Singleton front for statistics: it records actions through StatsDBHelper, builds a
 * StatsCollection of everything stored, deletes reported or expired rows, and listens for group
 * changes to reread statisticsexpire from root.json. That value gates recording, where zero
 * disables it, and sets the pruning age in seconds.
 */
package se.lanteno.dynapp.statistics;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.OnGroupChanged;

public class StatsRegister implements OnGroupChanged {

	private static final String TAG = StatsRegister.class.getSimpleName();
	private static StatsRegister instance = null;

	private final StatsDBHelper dbHelper;
        private Context context;
	/**
	 * Seconds to keep rows; zero, the default and the fallback for a missing key, stops recording,
	 * and a negative value records but never prunes.
	 */
	private long statisticsExpire = 0;

	private StatsRegister(Context context) {
		dbHelper = new StatsDBHelper(context.getApplicationContext());
	}

	public static StatsRegister getInstance(Context context) {
		if (instance == null) {
			instance = new StatsRegister(context);
			instance.context = context.getApplicationContext();
			DataProvider.register(instance.context, instance, StatsRegister.TAG);
			instance.updateStatisticsExpire();
		}
		return instance;
	}

	public void registerActionNow(String action, String parameter) {
		if (statisticsExpire == 0) {
			/*
			 * Do not register stats until an expire time has been read from
			 * root.json.
			 */
		} else {
			dbHelper.insertActionNow(action, parameter);
		}
	}

	public StatsCollection getAllCollected() {
		Cursor cursor = dbHelper.getAllRegisteredActions();
		JSONArray array = new JSONArray();

		Long[] ids = new Long[cursor.getCount()];

		int indexId = 0;
		int idColumnIndex = cursor.getColumnIndex("_id");
		int actionColumnIndex = cursor.getColumnIndex("action");
		int parameterColumnIndex = cursor.getColumnIndex("parameter");
		int timeUTCColumnIndex = cursor.getColumnIndex("timeutc");
		while (cursor.moveToNext()) {
			// The id is stored before the JSON is built, so a row whose object fails is still
			// listed and later deleted with the reported ones.
			ids[indexId++] = cursor.getLong(idColumnIndex);
			JSONObject actionObj;
			try {
				actionObj = new JSONObject();
				actionObj.put("action", cursor.getString(actionColumnIndex));
				actionObj.put("parameter", cursor.getString(parameterColumnIndex));
				actionObj.put("timestamp", cursor.getString(timeUTCColumnIndex));
				array.put(actionObj);
			} catch (Exception e) {
				Log.e(TAG, "Failed to create action");
			}
		}
		cursor.close();
		return new StatsCollection(array, ids);
	}

	public void removeStatistics(StatsCollection collection) {
		dbHelper.removeRows(collection.getActionIds());
	}

	public void pruneExpired() {
		// Zero passes this check and removes rows older than the current second.
		if(statisticsExpire >= 0) {
			dbHelper.removeExpiredRows(statisticsExpire);
		}
	}

	@Override
	public void onGroupChanged(String activeGroup) {
		updateStatisticsExpire();
	}

	private void updateStatisticsExpire() {
		// Relies on instance.context, which getInstance sets before the first call.
		DataProvider provider = new DataProvider(instance.context, TAG);
		try {
			String rootString = provider.getString("root.json");
			JSONObject rootObject = new JSONObject(rootString);
			statisticsExpire = rootObject.optLong("statisticsexpire", 0);
		} catch (Exception e) {
			Log.e(TAG, "Could not parse root.json", e);
		}
	}

}
