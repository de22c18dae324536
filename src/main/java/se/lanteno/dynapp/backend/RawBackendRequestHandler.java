package se.lanteno.dynapp.backend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.r;

import java.util.UUID;

/**
 * Like {@link BackendRequestHandler}, for requests made with
 * {@link se.lanteno.dynapp.view.backend.ReturnType#RAW}: the result arrives as bytes.
 */
public abstract class RawBackendRequestHandler extends BroadcastReceiver {

	private final String tag = "se.lanteno.dynapp.backend-" + UUID.randomUUID();
	private boolean registered = false;

	public String getTag() {
		return tag;
	}

	public void register(final Context context) {
		if (!registered) {
			r.a(context).a(this, new IntentFilter(tag));
			registered = true;
		}
	}

	public void unregister(final Context context) {
		if (registered) {
			r.a(context).a(this);
			registered = false;
		}
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// A timeout intent carries only status 408, so it reaches onResult with a null result.
		if (intent.hasExtra("se.lanteno.dynapp-error")) {
			onFailure(intent.getStringExtra("se.lanteno.dynapp-error"));
		} else {
			onResult(intent.getIntExtra("se.lanteno.dynapp-status_code", 0), intent.getByteArrayExtra("se.lanteno.dynapp-result"));
		}
	}

	public abstract void onResult(int statusCode, final byte[] result);

	public abstract void onFailure(final String errorMessage);
}
