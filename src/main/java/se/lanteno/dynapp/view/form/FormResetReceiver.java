/*
 * Lets a form be reset by broadcast, either by an action specific to its key or by a shared "-ALL"
 * action, and reports the key to a listener. createReceiver is needed because it sets the context
 * and key. register and unregister are synchronized and guarded by a flag, so repeated calls do
 * nothing. Both use the application context stored at creation.
 */
package se.lanteno.dynapp.view.form;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class FormResetReceiver extends BroadcastReceiver {

    private String key;
    private boolean registered = false;
    private Context context;

    private FormResetListener listener;

    public static interface FormResetListener {
        public void onFormReset(String key);
    }

    public void setListener(FormResetListener listener) {
        this.listener = listener;
    }

    public static FormResetReceiver createReceiver(Context context, String key) {
        FormResetReceiver receiver = new FormResetReceiver();
        receiver.context = context.getApplicationContext();
        receiver.key = key;
        return receiver;
    }

    public synchronized void register() {
        if (registered) {
            return;
        }

        // The action is the class name plus "-" plus the key; the second action, ending in "-ALL",
        // resets every registered form.
        IntentFilter filter = new IntentFilter(FormResetReceiver.class.getName() + "-" + key);
        filter.addAction(FormResetReceiver.class.getName() + "-ALL");
        context.registerReceiver(this, filter);
        registered = true;
    }

    public synchronized void unregister() {
        if (!registered) {
            return;
        }

        context.unregisterReceiver(this);
        registered = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onFormReset(key);
        }
    }
}
