/*
 * A service that refuses binding by returning null from onBind; its deprecated intent helper only
 * delegates to ChangeReceiver.intent.
 */
package se.lanteno.dynapp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import se.lanteno.dynapp.sync.ChangeReceiver;

public final class QuickUpdate extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Deprecated
	public static Intent intent(Context context, String item, DataChangeListener target) {
		return ChangeReceiver.intent(context, item, target);
	}
}
