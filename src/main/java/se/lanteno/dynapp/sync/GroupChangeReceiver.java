/*
 * Receives the local broadcasts sent by GroupChangeBroadcast.broadcast and tells one listener when
 * its group is touched. On each broadcast it reads the group's resource set from the
 * shared-preferences registry, then checks the changed names and then the removed names against
 * it. The first match calls onGroupChanged and stops, so one broadcast produces at most one call.
 */
package se.lanteno.dynapp.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Set;

import se.lanteno.dynapp.OnGroupChanged;

public final class GroupChangeReceiver extends BroadcastReceiver {
	private static final String TAG = GroupChangeReceiver.class.getName();
	private final OnGroupChanged listener;
	private final String group;

	public GroupChangeReceiver(OnGroupChanged listener, String group) {
		this.listener = listener;
		this.group = group;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String marshalledGroup = GroupChangeBroadcast.getRegistry(context).getString(group, null);
		Set resources = GroupChangeBroadcast.unmarshalGroup(marshalledGroup);

		String[] changed = intent.getStringArrayExtra("changed");
		if (changed != null) {
			for (int i = 0; i < changed.length; i++) {
				// A group with no registry entry, or one whose stored array fails to parse, yields
				// an empty set, so no name matches and nothing is called.
				if (resources.contains(changed[i])) {
					notifyGroupChanged();
					return;
				}
			}
		}

		String[] removed = intent.getStringArrayExtra("removed");
		if (removed != null) {
			for (int i = 0; i < removed.length; i++) {
				if (resources.contains(removed[i])) {
					notifyGroupChanged();
					return;
				}
			}
		}
		return;
	}

	private void notifyGroupChanged() {
		try {
			this.listener.onGroupChanged(this.group);
		} catch (Exception e) {
			Log.w(TAG, "Failure occurred when onGroupChanged was called.", e);
		}
	}
}
