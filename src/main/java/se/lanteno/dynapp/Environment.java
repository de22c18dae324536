/*
 * Holds one shared map of named string values describing the device, the app, its configuration
 * and its sync state, which callers read through getValue. init creates the single instance,
 * registers it for sync completion and fills the map in load. load adds fixed device and build
 * facts, app-config fields and package info, then values persisted in shared preferences, which
 * replace earlier keys of the same name. Keys claimed by a registered value provider are answered
 * by that provider on every lookup instead of by the map. After each sync, setPersistedValue
 * stores the duration and a timestamp both in memory and in preferences, so they survive a
 * restart.
 */
package se.lanteno.dynapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.environment.LocaleValueProvider;
import se.lanteno.dynapp.environment.TimeValueProvider;
import se.lanteno.dynapp.environment.ValueProvider;
import se.lanteno.dynapp.statistics.StatsCollection;
import se.lanteno.dynapp.sync.OnSyncCompleteListener;
import se.lanteno.dynapp.sync.SyncComplete;

public class Environment implements OnSyncCompleteListener {
	/**
	 * Backing store for every key not claimed by a provider; a missing key reads back as null.
	 */
	private final Map values = new HashMap();
	/**
	 * Maps each key a provider reports to that provider; a later registration claiming the same
	 * key replaces the earlier one.
	 */
	private final Map valueProviders = new HashMap();
	/**
	 * Used only to stamp env_dynapp_last_sync; the pattern has no zone designator, so the stamp is
	 * in the device's default time zone.
	 */
	private final SimpleDateFormat ISO8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	/**
	 * Keeps the application context rather than the one passed in, so the long-lived singleton
	 * does not hold an activity; load reads context, so it must run after the assignment.
	 */
	private Environment(final Context context) {
		SyncComplete.register(context, this);
		this.context = context.getApplicationContext();
		load();
	}

	private static final String TAG = Environment.class.getSimpleName();

	private static Environment instance;

	/**
	 * Synchronized so concurrent first calls create only one instance; later calls do nothing,
	 * even with a different context.
	 */
	public static synchronized void init(Context context) {
		if (instance == null) instance = new Environment(context);
	}

	/**
	 * Throws a RuntimeException if init has not run first.
	 */
	public static Environment instance() {
		if (instance == null) throw new RuntimeException("Environment has not been initialized");
		return instance;
	}

	private final Context context;

	/**
	 * Copies each entry of the JSON object stored under "values" into the map; with nothing stored
	 * it does nothing, and malformed stored JSON is only logged.
	 */
	private void loadPersistedValues() {
		final SharedPreferences prefs = context.getSharedPreferences("persistedEnvironment", Context.MODE_PRIVATE);
		try {
			final String persisted = prefs.getString("values", null);
			if (persisted != null) {
				JSONObject o = new JSONObject(persisted);

				for (Iterator i = o.keys(); i.hasNext();) {
					String key = (String) i.next();
					setValue(key, o.getString(key));
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "Failed to load persisted values", e);
		}
	}

	/**
	 * Synchronized because it reads, edits and writes back the whole JSON blob, and overlapping
	 * calls could each read the old blob so that one write drops the other's key. The map is
	 * updated first; an empty or null value is then removed from storage, and anything else is
	 * stored under its key.
	 */
	private synchronized void setPersistedValue(String key, String value) {
		if (TextUtils.isEmpty(key)) {
			Log.w(TAG, "Can not persist value (" + value + ") with empty key");
			return;
		}
		setValue(key, value);
		final SharedPreferences prefs = context.getSharedPreferences("persistedEnvironment", Context.MODE_PRIVATE);
		JSONObject o = null;
		try {
			// Defaults to an empty object for the first persisted key; stored JSON that cannot be
			// parsed is replaced by an empty object, so earlier persisted keys are not written
			// back.
			final String persisted = prefs.getString("values", "{}");
			o = new JSONObject(persisted);
		} catch (JSONException e) {
			Log.e(TAG, "Failed to load values", e);
			o = new JSONObject();
		}
		try {
			if (TextUtils.isEmpty(value)) o.remove(key);
			else o.put(key, value);
			SharedPreferences.Editor edit = prefs.edit().putString("values", o.toString());
			// apply writes asynchronously and exists from API 9; older platforms use the blocking
			// commit.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) edit.apply();
			else edit.commit();
		} catch (JSONException e) {
			Log.e(TAG, "Failed to persist values");
		}
	}

	/**
	 * A tablet needs both the supportTabletUI flag and a shorter side of at least 640 after
	 * UI.pxToDp conversion. For example, 800 x 1280 gives min 800 and qualifies, while 360 x 640
	 * gives 360 and is a phone. Taking the minimum makes the result the same in portrait and
	 * landscape.
	 */
	public static boolean isTablet(Context context) {
		final Point size = UI.getScreenSize(context);
		int width = UI.pxToDp(context.getResources(), size.x);
		int height = UI.pxToDp(context.getResources(), size.y);
		boolean largeScreenLayout = Math.min(height, width) >= 640;
		return context.getResources().getBoolean(R.bool.supportTabletUI) && largeScreenLayout;
	}

	private String getScreenSize() {
		if (isTablet(context)) return "tablet";
		else return "phone";
	}

	/**
	 * App-config keys are absent if reading the config throws IOException, and the install and
	 * update times exist only on API 9 and above, so getValue returns null for them otherwise.
	 * Providers are registered last and take precedence over both fixed and persisted values at
	 * lookup.
	 */
	private void load() {
		values.put("env_platform", StatsCollection.currentPlatform());
		values.put("env_dynapp_version", "4.4.2");
		values.put("env_device_model", Build.MODEL);
		values.put("env_device_manufacturer", Build.MANUFACTURER);
		values.put("env_device_brand", Build.BRAND);
		values.put("env_os_version", "" + Build.VERSION.SDK_INT);

		values.put("env_app_id", context.getPackageName());
		try {
			final AppConfig config = AppConfig.readAppConfig(context);
			values.put("env_dynapp_installation_id", config.getInstallationId().getValue());
			values.put("env_dynapp_application", config.getApp());
			values.put("env_dynapp_group", config.getGroup());
			values.put("env_dynapp_user", config.getUser());
			values.put("env_dynapp_base_url", config.getBaseUrl());
			values.put("env_dynapp_clear_cache_version", config.getForceBootstrap());
		} catch (IOException e) {
			Log.e(TAG, "Could not load values for app config", e);
		}
		values.put("env_device_type", getScreenSize());

		try {
			final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			values.put("env_app_version", packageInfo.versionName);
			values.put("env_app_version_code", "" + packageInfo.versionCode);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				// Formatted in the default locale's date-time style, unlike the fixed pattern used
				// for the sync stamp.
				values.put("env_app_install_time", SimpleDateFormat.getDateTimeInstance().format(packageInfo.firstInstallTime));

				values.put("env_app_update_time", SimpleDateFormat.getDateTimeInstance().format(packageInfo.lastUpdateTime));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Could not load app information", e);
		}
		loadPersistedValues();

		registerValueProvider(new LocaleValueProvider());
		registerValueProvider(new TimeValueProvider());
	}

	private void registerValueProvider(final ValueProvider valueProvider) {
		for (String key : (Set<String>) valueProvider.keys()) {
			valueProviders.put(key, valueProvider);
		}
	}

	/**
	 * A null key returns null at once; a provider-backed key is computed by its provider on each
	 * call, and any other key comes from the map.
	 */
	public String getValue(String key) {
		if (key == null) return null;
		if (valueProviders.containsKey(key)) return ((ValueProvider) valueProviders.get(key)).getValue(key);
		return (String) values.get(key);
	}

	/**
	 * Prefixes the key with env_usr_ so user values sit apart from the built-in env_ keys, and
	 * returns the stored key: setUserValue("color", "red") stores and returns env_usr_color.
	 * Nothing here is persisted.
	 */
	public String setUserValue(String key, String value) {
		String actualKey = "env_usr_" + key;
		values.put(actualKey, value);
		return actualKey;
	}

	/**
	 * Map write only; the value is gone after a restart unless something sets it again.
	 */
	public void setValue(String key, String value) {
		values.put(key, value);
	}


	/**
	 * Both values go through setPersistedValue, so getValue sees them at once and
	 * loadPersistedValues brings them back on the next start.
	 */
	@Override
	public void syncCompleted(long duration) {
		setPersistedValue("env_dynapp_last_sync_duration", "" + duration);
		setPersistedValue("env_dynapp_last_sync", ISO8601.format(new Date()));

	}
}
