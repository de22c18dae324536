package se.lanteno.dynapp.helper;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.ActionHandlerFactory;
import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.ShakeEventListener;
import se.lanteno.dynapp.util.VibratorUtil;

/**
 * Helper that registers shake listeners.
 */
public class ShakeHelper implements ShakeEventListener.Listener {
	/**
	 * Shake actions are read from "root.json" under the keys "shakeaction" and "shakeparameter".
	 */
	private static final String TAG = ShakeHelper.class.getSimpleName();

	private final Context context;
	private String shakeAction;
	private String shakeParameter;
	private final ShakeEventListener shakeEventListener;

	/**
	 * Create a new shake helper for the provided context.
	 */
	public ShakeHelper(Context context) {
		this.context = context;
		this.shakeEventListener = new ShakeEventListener(context);
		shakeEventListener.setListener(this);

		reload();
	}

	/**
	 * (Re)load possible shake action.
	 */
	public void reload() {
		// Possibility to define shake action in root.json
		DataProvider dataProvider = new DataProvider(context);
		try {
			JSONObject jsonRoot = new JSONObject(dataProvider.getString("root.json"));
			// A missing key gives an empty string, not null, so whether anything runs is left to
			// canHandle.
			shakeAction = jsonRoot.optString("shakeaction");
			shakeParameter = jsonRoot.optString("shakeparameter");
		} catch (Exception e1) {
			// Here the fields keep their previous values. If the first load fails they stay null,
			// and start() never listens.
			Log.e(TAG, "Could not check for shake action", e1);
		}
	}

	/**
	 * Resume listening for shakes.
	 */
	public void start() {
		// Listening only starts when a handler accepts the action. pause() stops it either way.
		if (hasShakeAction()) {
			shakeEventListener.startListening();
		}
	}

	/**
	 * Stop listening for shakes.
	 */
	public void pause() {
		shakeEventListener.stopListening();
	}

	/**
	 * Whether an action for shake is defined or not.
	 */
	private boolean hasShakeAction() {
		return shakeAction!=null && ActionHandlerFactory.getInstance(context).canHandle(context, shakeAction);
	}
	
	@Override
	public void onShakeDetected() {
		// This is checked again because reload() may have changed the action after listening
		// started.
		if (shakeAction != null && ActionHandlerFactory.getInstance(context).canHandle(context, shakeAction)) {
			// Vibrate to indicate shake detection
			long[] pattern = {0, 150, 75, 150};
			VibratorUtil.vibrate(context, pattern, -1);

			// Run the shaking action
			Bundle bundle = new Bundle();
			// This marks the action as coming from a shake so its handler can tell.
			bundle.putBoolean("isShakeAction", true);
			new Action.Builder()
					.setAction(shakeAction)
					.setParameter(shakeParameter)
					.setExtra(bundle)
					.build(context)
					.handle(context);
		}
	}
}
