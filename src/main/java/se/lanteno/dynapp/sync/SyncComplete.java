package se.lanteno.dynapp.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Allows clients to register a callback for when the client has finished synchronizing data items.
 */
public class SyncComplete {
	/**
	 * Sync complete broadcast intent receiver.
	 */
	static final class SyncCompleteReceiver extends BroadcastReceiver {

		/**
		 * Gets syncCompleted with the time from each sync-complete broadcast.
		 */
		private OnSyncCompleteListener listener;

		SyncCompleteReceiver(OnSyncCompleteListener listener) {
			this.listener = listener;
		}

		/*
		 * (non-Javadoc)
		 * @see
		 * android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// -1 is passed when the broadcast carries no time.
			long time = intent.getLongExtra("time", -1);
			listener.syncCompleted(time);
		}

	}

	private static final String TAG = SyncComplete.class.getSimpleName();
	/**
	 * Class name plus suffix. It is sent only through LocalBroadcastManager, so it stays inside
	 * the app.
	 */
	private static final String SYNC_COMPLETED_ACTION = SyncComplete.class.getName() + ".SYNC_COMPLETED";

	/**
	 * Maps each listener to its receiver, so one listener gets one receiver.
	 */
	private static final Map RECORD = new HashMap();

	/**
	 * Register a listener for sync complete events, the listener will be called with the time of completion.
	 * 
	 * @param context
	 *            the context used to register the receiver
	 * @param listener
	 *            the listener interface
	 */
	public static void register(Context context, OnSyncCompleteListener listener) {
		// Locking RECORD makes the check and the put atomic, so concurrent registration of one
		// listener adds a single receiver.
		synchronized (RECORD) {
			if (RECORD.containsKey(listener)) {
				Log.w(TAG, "Listener already registered: " + listener);
			} else {
				SyncCompleteReceiver receiver = new SyncCompleteReceiver(listener);
				LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
						new IntentFilter(SYNC_COMPLETED_ACTION));
				RECORD.put(listener, receiver);
			}

		}
	}

	/**
	 * Notify everyone that the sync has completed.
	 * 
	 * @param context
	 *            context
	 * @param time
	 *            the time in milliseconds when sync was completed
	 */
	static void notifySyncComplete(Context context, long time) {
		Intent intent = new Intent(SYNC_COMPLETED_ACTION);
		intent.putExtra("time", time);
		// Receivers run later on the main thread, not inside this call.
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

}
