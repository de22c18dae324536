package se.lanteno.dynapp.sync;

/**
 * Listener registered with {@link SyncComplete}.
 */
public interface OnSyncCompleteListener {
	/**
	 * @param duration how long the sync took in milliseconds, or -1 when unknown
	 */
	void syncCompleted(long duration);
}
