/*
 * Handles incoming push broadcasts: when gcm.a(intent) returns "gcm", the message fields are read
 * from the extras, app data is synced, and the message is presented only after a sync that does
 * not report -1. handleMessage shows it as a dialog over the current activity, or as a system
 * notification when no activity is current; the notification opens the app or DynappActivity with
 * the pushed action, and a badge value triggers a set-badge-count action.
 */
package se.lanteno.dynapp.gcm;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.al;
import android.support.v4.app.bj;
import android.support.v4.app.co;
import android.support.v4.app.cp;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.b.b_2;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.DataChangeListener;
import se.lanteno.dynapp.DynappActivity;
import se.lanteno.dynapp.DynappApplication;
import se.lanteno.dynapp.SyncStart;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.ThemeBuilder;
import se.lanteno.dynapp.maps.R;
import se.lanteno.dynapp.view.MessageDialogFragment;

public class GCMReciever extends BroadcastReceiver {
    static final String TAG = GCMReciever.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d(TAG, "onReceive " + intent.getExtras());
        b_2 gcm = b_2.a(context);
        // Other broadcasts are skipped but still get RESULT_OK below.
        if ("gcm".equals(gcm.a(intent))) {
            final String message = intent.getExtras().getString("message");
            final String action = intent.getExtras().getString("action");
            final String parameter = intent.getExtras().getString("parameter");
            final String content = intent.getExtras().getString("content");
            final String badge = intent.getExtras().getString("badge");
            // update data before presenting message
            SyncStart.checkNow(context, new DataChangeListener() {
                @Override
                public void refresh(int result, String msg) {
                    // -1 marks a failed sync; any other result presents the message.
                    if (-1 != result) {
                        Log.d(TAG, "Presenting message");
                        handleMessage(context, message, action, parameter, content, badge);
                    } else {
                        Log.w(TAG, "Failed to update content for notification");
                    }
                }
            });
        }
        setResultCode(Activity.RESULT_OK);
    }

    static void handleMessage(Context context, String message, String action, String parameter, String content, String badge) {
        // TextUtils.isEmpty is true for null and "", so a push without message text shows nothing
        // and sets no badge.
        if (TextUtils.isEmpty(message)) {
            Log.d(TAG, "Ignoring empty message from push");
        } else {
            // The application context must be a DynappApplication, or this cast throws.
            al activity = ((DynappApplication)context.getApplicationContext()).getCurrentActivity();
            if (activity == null) {
                sendNotification(context, message, action, parameter, content, badge);
            } else {
                MessageDialogFragment dialog = MessageDialogFragment.newInstance(
                        message, action, parameter, content);
                // Any fragment already registered under the tag "dialog" is passed to ft.a before
                // the new dialog is shown under that same tag through the same transaction.
                bj ft = activity.getSupportFragmentManager().a();
                Fragment prev = activity.getSupportFragmentManager().a("dialog");
                if (prev != null) {
                    ft.a(prev);
                }
                dialog.show(ft, "dialog");
            }
        }
    }

    private static void sendNotification(Context context, String message, String action, String parameter, String content, String badge) {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent contentIntent ;
        contentIntent = createIntent(context, action, parameter, content);

        cp mBuilder =
                new cp(context)
                        .a(R.drawable.ic_message_notification)
                        .a(getApplicationName(context))
                        .b(true)
                        .a(new co().a(message))
                        .b(message);

        Theme theme = ThemeBuilder.getInstance(context);
        if (theme.hasColor("tint")) {
            // The tint colour is passed to the builder only when the theme defines one.
            mBuilder.a(theme.getColor("tint"), 1000, 4000);
        }

        // some default setup
        mBuilder.a(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        long[] vibrate = {0, 200, 500, 200};
        mBuilder.a(vibrate);

        mBuilder.a(contentIntent);
        // The fixed id 1 means each new notification from here replaces the previous one rather
        // than stacking.
        mNotificationManager.notify(1, mBuilder.a());

        if (badge != null) { // still should set badge
            // The badge string is passed unparsed as the action parameter.
            new Action.Builder().setAction("set-badge-count").setParameter(badge).buildAndHandle(context);
        }
    }

    private static String getApplicationName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ignore) {}
        // Falls back to "DynApp" when the package lookup fails.
        return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "DynApp");
    }

    private static PendingIntent createIntent(Context context, String action, String parameter, String content) {
        PendingIntent contentIntent;
        // Without an action the app's launch intent is used; with one, DynappActivity gets the
        // action plus parameter and content extras when they are non-null.
        if (action == null) {
            contentIntent = PendingIntent.getActivity(context, 0,
                    context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()),
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
        } else {
            Intent intent = new Intent(context, DynappActivity.class);
            intent.putExtra("action", action);
            if (parameter != null) {
                intent.putExtra("parameter", parameter);
            }
            if (content != null) {
                intent.putExtra("content", content);
            }
            // Both branches use request code 0 with FLAG_UPDATE_CURRENT, so an existing matching
            // pending intent has its extras replaced by the latest push.
            contentIntent = PendingIntent.getActivity(
                    context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT
            );
        }
        return contentIntent;
    }
}
