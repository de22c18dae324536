// Stand-in for the support library's LocalBroadcastManager (obfuscated name r); shares the registry of LocalBroadcastManager.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class r {
    private final LocalBroadcastManager manager;

    private r(LocalBroadcastManager manager) {
        this.manager = manager;
    }

    /** getInstance */
    public static r a(Context context) {
        return new r(LocalBroadcastManager.getInstance(context));
    }

    /** registerReceiver */
    public void a(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    /** unregisterReceiver */
    public void a(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }

    /** sendBroadcast */
    public boolean a(Intent intent) {
        return manager.sendBroadcast(intent);
    }
}
