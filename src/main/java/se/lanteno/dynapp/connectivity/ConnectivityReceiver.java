package se.lanteno.dynapp.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import se.lanteno.dynapp.SyncStart;

/**
 * Checks for content updates when the device gets connected again. The broadcast delivered on
 * registration only reports the current state and is ignored.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (!isInitialStickyBroadcast() && info != null && info.isConnected()) {
            SyncStart.checkMaybe(context);
        }
    }
}
