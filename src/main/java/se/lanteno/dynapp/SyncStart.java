/*
 * Starts SyncService runs. checkNow records the time in preferences and starts the service,
 * optionally with a ChangeReceiver that reports back to a DataChangeListener. checkMaybe skips the
 * start when the last recorded check was less than a minute ago. cancel removes a matching
 * SyncService alarm, and forceSyncNow blanks one item's etag in the local manifest.
 */
package se.lanteno.dynapp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;

import se.lanteno.dynapp.local.LocalCache;
import se.lanteno.dynapp.sync.ChangeReceiver;
import se.lanteno.dynapp.sync.Manifest;
import se.lanteno.dynapp.sync.SyncService;

/** Helper class for managing the sync service. */
public final class SyncStart {

    /** Stop the sync timer. */
    public static void cancel(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // AlarmManager matches by an equal PendingIntent, so only an alarm set with a SyncService
        // intent and request code 0, as built by intent(), is cancelled.
        alarmManager.cancel(intent(context));
    }

    private static PendingIntent intent(Context context) {
        Intent intent = new Intent(context, SyncService.class);
        PendingIntent alarmIntent = PendingIntent.getService(context, 0, intent, 0);
        return alarmIntent;
    }
    
    public static void checkNow(Context context) {
    	checkNow(context, null);
    }
    
    public static void checkNow(Context context, DataChangeListener target) {
    	context.getSharedPreferences("dynapp.checknow.last", Context.MODE_PRIVATE)
    	.edit().putLong("dynapp.checknow.last", System.currentTimeMillis()).commit();
    	
        Intent intent = new Intent(context, SyncService.class);
        if (target != null) {
            // new Handler() binds to the calling thread's looper, so with a target, checkNow must
            // run on a thread that has one.
            intent.putExtra("dynapp.changereceiver", new ChangeReceiver(new Handler(), target));
            intent.putExtra("item", "");
        }
        context.startService(intent);
    }
    
    public static void checkMaybe(Context context) {
        checkMaybe(context, null);
    }
    
    public static void checkMaybe(Context context, DataChangeListener target) {
    	SharedPreferences sharedPrefs = context.getSharedPreferences("dynapp.checknow.last", Context.MODE_PRIVATE);
    	
    	long lastCheck = sharedPrefs.getLong("dynapp.checknow.last", 0);
    	// Example: a last check at 1,000,000 ms and now 1,030,000 gives a threshold of 970,000, so
    	// the call is skipped. At 1,070,000 the threshold is 1,010,000 and checkNow runs. With no
    	// stored time, the default 0 lets the first call through.
    	if ( lastCheck > System.currentTimeMillis() - 60 * 1000) {
    		Log.d("SyncStart", "Ignoring check. Too soon." );
    		return;
    	} else {
    		checkNow(context, target);
    	}
    }

    public static void forceSyncNow(Context context, String item) throws IOException {
    	context = context.getApplicationContext();
    	Manifest manifest = LocalCache.openManifest(context);
        manifest.setEtag(item, "");
        manifest.persist(context);
        
        // Build the quickupdate intent; it is not started here
        Intent intent = new Intent(context, QuickUpdate.class);
        intent.putExtra("item", item);
    }
}
