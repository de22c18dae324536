package se.lanteno.dynapp.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import se.lanteno.dynapp.DataChangeListener;

/**
 * This class is used to receive information (through a result receiver) about a refresh in a data item.
 *
 */
public final class ChangeReceiver extends ResultReceiver {

	private final DataChangeListener listener;

	/**
	 * Construct a {@link ChangeReceiver} that notifies the provided listener
	 * 
	 * @param handler
	 * @param listener
	 */
	public ChangeReceiver(Handler handler, DataChangeListener listener) {
		super(handler);
		this.listener = listener;
	}

	/**
	 * Creates an intent to fetch information (through a result receiver) about a refresh in a data item.
	 * 
	 * @param context
	 * @param item
	 * @param listener
	 * @return an intent for the sync service carrying the receiver and the item
	 */
	public static Intent intent(Context context, String item, DataChangeListener listener) {
		// new Handler() binds to the calling thread's Looper, so onReceiveResult runs on that
		// thread. Calling this from a thread without a Looper throws.
		ChangeReceiver receiver = new ChangeReceiver(new Handler(), listener);
		Intent intent = new Intent(context, SyncService.class);
		// This extra key must match the one read in notifyReceiver, or the receiver is never
		// found.
		intent.putExtra("dynapp.changereceiver", receiver);
		intent.putExtra("item", item);
		return intent;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		// With no result bundle, the listener still gets the result code, but with a null item.
		String item = null;
		if (resultData != null) {
			item = resultData.getString("item");
		}
		if(null != listener) {
			listener.refresh(resultCode, item);
		}
	}

	/**
	 * Sends an indication through the changeReceiver that the dataitem has been refreshed
	 * 
	 * @param state
	 *            The state of the refresh
	 * @param intent
	 *            The used intent
	 */
	public static void notifyReceiver(int state, Intent intent) {
		// Intents that carry no receiver are ignored, so the service can call this for every
		// request.
		ResultReceiver receiver = (ResultReceiver)intent.getParcelableExtra("dynapp.changereceiver");
		if(null != receiver) {
			Bundle result = new Bundle();
			result.putString("item", intent.getStringExtra("item"));
			receiver.send(state, result);
		}
	}
}
