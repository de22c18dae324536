package se.lanteno.dynapp.backend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.r;

import java.util.UUID;

/**
 * Helper class for handling the response from a back end request
 */
public abstract class BackendRequestHandler extends BroadcastReceiver {

	/**
	 * Each handler gets its own broadcast action, so a result reaches only the handler whose tag
	 * was sent with the request.
	 */
	private final String tag = generateTag();
	private boolean registered = false;

	public String getTag() {
		return tag;
	}

	/**
	 * Generates a unique tag to use when registering the receiver for receiving the results
	 * of a back end request.
	 *
	 * @return a unique string
	 */
	private static String generateTag() {
		return "se.lanteno.dynapp.backend-" + UUID.randomUUID();
	}

	/**
	 * Registers the receiver with the local broad cast manager.
	 *
	 * @param context
	 */
	public void register(final Context context) {
		// The flag makes repeated register and unregister calls do nothing.
		if (!registered) {
			r.a(context).a(this, new IntentFilter(tag));
			registered = true;
		}
	}

	/**
	 * Unregisters the receiver from the local broad cast manager.
	 *
	 * @param context
	 */
	public void unregister(final Context context) {
		if (registered) {
			r.a(context).a(this);
			registered = false;
		}
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// The error takes priority, so non-2xx responses go to onFailure. A timeout intent carries
		// 408 and no error, so it reaches onResult with a null result.
		if (intent.hasExtra("se.lanteno.dynapp-error")) {
			onFailure(intent.getStringExtra("se.lanteno.dynapp-error"));
		} else {
			// The status is 0 when the extra is absent.
			onResult(intent.getIntExtra("se.lanteno.dynapp-status_code", 0), intent.getStringExtra("se.lanteno.dynapp-result"));
		}
	}

	/**
	 * Called when the request was successfully performed
	 *
	 * @param statusCode result status code of request
	 * @param result result as a string
	 */
	public abstract void onResult(int statusCode, final String result);

	/**
	 * Called when the request failed.
	 *
	 * @param errorMessage if any
	 */
	public abstract void onFailure(final String errorMessage);


}
