/*
 * Adds resources to a group's entry in the shared group registry, away from the calling thread.
 * addResource queues each request and starts a worker thread if none is running. The worker drains
 * the queue; for each item it reads the stored JSON array, adds the resource to the set and writes
 * the array back. The processingQueue flag, read and written under the class lock, stops a second
 * worker from starting while one is active.
 */
package se.lanteno.dynapp.sync;

import android.content.Context;
import android.util.Log;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;

class ListenRegister {

	private static final String TAG = ListenRegister.class.getSimpleName();
	private static boolean processingQueue = false;
	private static Queue listenEventQueue = new ConcurrentLinkedQueue();

	static class Item {

		protected String group;
		protected String resource;
		protected Context context;

		Item(Context context, String group, String resource) {
			this.context = context;
			this.group = group;
			this.resource = resource;
		}

	}

	public static synchronized void addResource(Context context, String group, String resource) {
		listenEventQueue.offer(new Item(context, group, resource));
		if (!processingQueue) {
			processingQueue = true;
			new Thread(new Runnable() {

				@Override
				public void run() {
					processNextInQueue();
				}
			}).start();
		}
	}

	static void processNextInQueue() {

		Item item = null;
		try {
			while ((item = (Item)listenEventQueue.poll()) != null) {
				if (item.context == null) {
					Log.w(TAG, "Can not register with null context!");
					continue;
				}
				String marshalledGroup = GroupChangeBroadcast.getRegistry(item.context).getString(item.group, null);
				Set resources = GroupChangeBroadcast.unmarshalGroup(marshalledGroup);
				// Because resources is a set, adding a resource already listed leaves the stored
				// entry unchanged.
				resources.add(item.resource);
				GroupChangeBroadcast.getRegistry(item.context).edit().putString(item.group, marshalGroup(resources)).commit();
			}
		} catch (NoSuchElementException e) {
			Log.e(TAG, "Concurrency issue.", e);
		}
		// Checking for an empty queue under the same lock that addResource holds covers an item
		// queued after the loop ended. The flag is still true then, so addResource started no
		// thread, and the method runs again to handle that item.
		synchronized (ListenRegister.class) {
			if (listenEventQueue.isEmpty()) {
				processingQueue = false;
				return;
			}
		}
		processNextInQueue();

	}

	private static String marshalGroup(Set resources) {
		String group;
		JSONArray json = new JSONArray();
		try {
			for (Iterator iterator = resources.iterator(); iterator.hasNext();) {
				String resource = (String)iterator.next();
				json.put(resource);
			}
			group = json.toString();
		} catch (Exception e) {
			Log.w(TAG, "Failed to marshal group resources: " + resources, e);
			group = "[]";
		}
		return group;
	}
}
