package se.lanteno.dynapp;

import android.content.Context;

import se.lanteno.dynapp.sync.GroupChangeBroadcast;

/**
 * Class to register for language updates. Notifies a group-dependent callback when they occur.
 */
public class LanguageUpdate {

	/**
	 * Registers an OnGroupChanged notification
	 * 
	 * @param context
	 *            an activity context
	 * @param callback
	 *            callback to receive change notification
	 * @param group
	 *            group we are in
	 */
	public static void register(Context context, OnGroupChanged callback, String group) {
		// Registers the callback for the group, then subscribes that group to language-update
		// events.
		GroupChangeBroadcast.register(context, callback, group);
		GroupChangeBroadcast.listenFor(context, group, "CHANGE_LANGUAGE_UPDATE");
	}

	/**
	 * Stops listening for language updates.
	 * 
	 * @param context
	 *            an activity context
	 * @param group
	 *            the group we are in
	 */
	public static void remove(Context context, String group) {
		GroupChangeBroadcast.remove(context, group);
	}

	/**
	 * Must match the event name passed to listenFor in register, or listeners are not notified.
	 */
	private static final String[] NOTIFY_ALL = { "CHANGE_LANGUAGE_UPDATE" };

	/**
	 * Manually tell the system that we've changed language pack.<br>
	 * <b>Note</b>: you should only use this after the currently active language pack has been updated or changed.
	 * 
	 * @param context
	 *            an activity context
	 */
	protected static void notifyListeners(Context context) {
		GroupChangeBroadcast.broadcast(context, NOTIFY_ALL, null);
	}

}
