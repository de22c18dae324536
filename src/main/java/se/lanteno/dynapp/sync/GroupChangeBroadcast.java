package se.lanteno.dynapp.sync;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;

import se.lanteno.dynapp.OnGroupChanged;

/**
 * This class provides an implementation class to simplify notifications for group changes.
 * <p>
 * Clients can add listeners for group changes by using the {@link #register(Context, OnGroupChanged, String)}
 * method. When the group is changed the {@link OnGroupChanged#onGroupChanged(String)} method will be called.
 * <p>
 * Resources in the group need to be registered to the group by calling
 * {@link #listenFor(Context, String, String)} to notify the client about changes.
 * <p>
 * The {@link #broadcast(Context, String[], String[])} method should be called on incoming change notifications.
 * <p>
 * LocalBroadcastManager is used to notify the local app about group changes. SharedPreferences are used to keep a
 * persistent group registry mapping groups to their resources; a marshalled group is a json array of resource names.
 * 
 * 
 */
public final class GroupChangeBroadcast {
	private static final String TAG = GroupChangeBroadcast.class.getName();

	/**
	 * Every group receiver listens for this same action. Each broadcast reaches all groups, and
	 * each receiver filters by its own resources.
	 */
	private static final IntentFilter UPDATE = new IntentFilter(TAG);

	/**
	 * Holds one receiver per group name.
	 */
	private static final Map RECEIVER_REGISTRY = new HashMap();
	private static final Queue REMOVE_QUEUE = new ConcurrentLinkedQueue();
	private static boolean processingQueue;

	/**
	 * Used when broadcasting a number of changed and/or removed resources. For every group that has been registrered to
	 * notify and subset of the changed and/or removed resources will a group change notification be created.
	 * 
	 * @param context
	 * @param changed
	 * @param removed
	 */
	public static void broadcast(Context context, String[] changed, String[] removed) {
		Intent intent = new Intent(TAG);
		// Either array may be null; GroupChangeReceiver skips null arrays.
		intent.putExtra("changed", changed);
		intent.putExtra("removed", removed);

		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Method to register a change listener for group. The method will call {@link OnGroupChanged#onGroupChanged(String)}
	 * on incoming changes.
	 * 
	 * @param context
	 *            the context
	 * @param listener
	 *            to get the callbacks
	 * @param group
	 *            which are interested in changes
	 * 
	 */
	public static void register(Context context, OnGroupChanged listener, String group) {

		GroupChangeReceiver receiver = new GroupChangeReceiver(listener, group);
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, UPDATE);

		// Registering a group again replaces its listener. The old receiver is unregistered only
		// after the new one is registered, so the group always has one.
		GroupChangeReceiver value = (GroupChangeReceiver)RECEIVER_REGISTRY.put(group, receiver);
		if (value != null) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(value);
		}
	}

	/**
	 * Removes the last observer for a group and destroys all the listening resources
	 * 
	 * @param context
	 *            the app context
	 * @param group
	 *            the group to remove
	 * 
	 */
	public static void remove(Context context, String group) {
		GroupChangeReceiver remove = (GroupChangeReceiver)RECEIVER_REGISTRY.remove(group);
		if (remove != null) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(remove);
			// The registry entry is deleted on a worker thread because commit() writes to disk
			// synchronously. Queued removals share one worker.
			REMOVE_QUEUE.offer(group);

			// A worker is started only when none is already draining the queue.
			synchronized (REMOVE_QUEUE) {
				if (!processingQueue) {
					processingQueue = true;
					new Thread(new Runnable() {
						@Override
						public void run() {
							startRemoveThread(context);
						}

					}).start();
				}
			}
		}
	}

	static void startRemoveThread(Context context) {
		if (context != null) {
			String group = null;
			try {
				// Drains until the queue is empty, then clears the flag so the next remove starts
				// a new worker.
				while ((group = pollOrFinish()) != null) {
					SharedPreferences.Editor edit = getRegistry(context).edit();
					edit.remove(group).commit();
				}
			} catch (NoSuchElementException e) {
				Log.e(TAG, "Concurrency issue.", e);
				synchronized (REMOVE_QUEUE) {
					processingQueue = false;
				}
			}
		} else {
			Log.w(TAG, "Can not remove with null context!");
		}
	}

	private static String pollOrFinish() {
		synchronized (REMOVE_QUEUE) {
			String group = (String)REMOVE_QUEUE.poll();
			if (group == null) {
				processingQueue = false;
			}
			return group;
		}
	}

	/**
	 * Use this method to register resources which will create change notifications.
	 * <p>
	 * Typical usage; A group group changes when a resource in that group changes.
	 * 
	 * @param context
	 *            the context
	 * @param group
	 *            which are interested in changes
	 * @param resource
	 *            in the group
	 */
	public static void listenFor(Context context, String group, String resource) {
		ListenRegister.addResource(context, group, resource);
	}

	protected static SharedPreferences getRegistry(Context context) {
		// This is the same preference file that ListenRegister writes. The key is the group name,
		// and the value is a JSON array of resource names.
		return context.getSharedPreferences("group-change-registry", Context.MODE_PRIVATE);
	}

	/**
	 * Null or unparseable input yields an empty set, so such a group matches no resource.
	 * Duplicate names collapse.
	 */
	protected static Set unmarshalGroup(String group) {
		Set resources = new HashSet();
		if (group != null) {
			try {
				JSONArray json = new JSONArray(group);
				for (int i = 0; i < json.length(); i++) {
					resources.add(json.getString(i));
				}
			} catch (JSONException e) {
				Log.w(TAG, "Failed to unmarshal group resources: " + group, e);
			}
		}
		return resources;
	}

}
