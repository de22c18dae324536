package se.lanteno.dynapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class IntentUtil {

	private IntentUtil() {
	}

	/**
	 * Starts an activity for the intent action and data. ActivityNotFoundException is passed on
	 * when nothing takes it.
	 */
	public static void intentAction(Context context, String intentAction, Uri data) {
		Intent intent = new Intent(intentAction, data);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
