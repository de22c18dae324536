/*
 * Binds to MediaPlayerService and reports its status as JSON. Binding starts in the constructor,
 * and the service reference stays null until onServiceConnected delivers the binder. While it is
 * null, getStatus answers {"status":"unknown"} and asks to bind again. onServiceDisconnected
 * clears the reference, so the same fallback applies after the service goes away, and destroy
 * unbinds.
 */
package se.lanteno.dynapp.mediaplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaPlayerController implements ServiceConnection {
	private static final String TAG = MediaPlayerController.class.getSimpleName();
	private MediaPlayerService mediaPlayerService = null;
	private final Context context;
	
	public MediaPlayerController(Context context) {
		this.context = context;
		startConnection();
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// The cast holds because MediaPlayerService.onBind returns its MediaPlayerBinder.
		MediaPlayerService.MediaPlayerBinder binder = (MediaPlayerService.MediaPlayerBinder) service;
		mediaPlayerService = binder.getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mediaPlayerService = null;
	}
	
	private void startConnection() {
		Intent mediaPlayerIntent = new Intent(context, MediaPlayerService.class);
		context.bindService(mediaPlayerIntent, this, Context.BIND_AUTO_CREATE);		
	}

	public JSONObject getStatus() {
		if (mediaPlayerService != null) {
			return mediaPlayerService.getStatus();
		}
		// Binding is requested again on every call made without a connection, so status recovers
		// once the service is back.
		startConnection();
		JSONObject status = new JSONObject();
		try {
			status.put("status", "unknown");
		} catch (JSONException e) {
			Log.e(TAG, "Couldn't create status in JSONObject", e);
		}
		return status;
	}

	public void destroy() {
		context.unbindService(this);
	}

}
