/*
 * Records which groups have been confirmed, as boolean flags in the "confirmed_groups_preference"
 * preferences, cached in memory by a lazily created singleton. The public static methods go
 * through getInstance, and confirm updates both the cached map and the stored preferences.
 */
package se.lanteno.dynapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Map;

public class ConfirmManager {
	
	private static ConfirmManager instance;

	private final Context context;

	private final Map confirmed_groups;

	private ConfirmManager(Context context) {
		// Keeps the application context, so the singleton does not hold on to whichever context
		// first created it.
		this.context = context.getApplicationContext();
		confirmed_groups = context.getSharedPreferences("confirmed_groups_preference",
				Context.MODE_PRIVATE).getAll();
	}

	private static synchronized ConfirmManager getInstance(Context context) {
		if (instance == null) {
			instance = new ConfirmManager(context);
		}
		return instance;
	}

	public static boolean isConfirmed(Context context, String group) {
		return getInstance(context).isConfirmed(group);
	}

	private boolean isConfirmed(String group) {
		// Any non-null entry counts, so a stored false would also read as confirmed.
		return confirmed_groups.get(group) != null;
	}

	public static void confirm(Context context, String group) {
		getInstance(context).confirm(group);
	}

	private void confirm(String group) {
		// Update the cached map and persist the flag in the preferences.
		confirmed_groups.put(group, true);
		SharedPreferences.Editor editor = context.getSharedPreferences("confirmed_groups_preference",
				Context.MODE_PRIVATE).edit().putBoolean(group, true);
		
		// apply, available from Gingerbread on, writes in the background; older versions fall back
		// to the synchronous commit.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			editor.apply();
		} else {
			editor.commit();
		}
	}
}
