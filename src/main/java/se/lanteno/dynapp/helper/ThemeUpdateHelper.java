package se.lanteno.dynapp.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.r;
import android.util.Log;

/**
 * Helper to share when the theme has been updated.
 */
public class ThemeUpdateHelper extends BroadcastReceiver {

    /** Tag for logging info */
    private static final String TAG = ThemeUpdateHelper.class.getSimpleName();
    private ThemeUpdateListener listener;
    private boolean registered;

    /**
     * Notify about theme update.
     */
    public static void notifyThemeUpdated(Context context) {
        // The intent action is the class name. The filter in register() uses the same string, and
        // both must match.
        Intent intent = new Intent(ThemeUpdateHelper.class.getName());
        r.a(context).a(intent);
        Log.i(TAG, "Theme updated!");
    }

    /**
     * Create and register a ThemeUpdateHelper with the provided listener.
     */
    public static ThemeUpdateHelper createAndRegister(Context context, ThemeUpdateListener listener) {
        ThemeUpdateHelper themeUpdateHelper = new ThemeUpdateHelper(listener);
        themeUpdateHelper.register(context);
        return themeUpdateHelper;
    }

    /**
     * Create a ThemeUpdateHelper with the provided listener.
     *
     * @param listener the listener to call when the theme is updated.
     */
    public ThemeUpdateHelper(ThemeUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null listener, updates are received but ignored.
        if (listener != null) {
            listener.themeUpdated();
        }
    }

    /**
     * Register to listen for theme updates.
     */
    public void register(Context context) {
        // The flag makes register and unregister idempotent. A second register adds no duplicate
        // receiver, and unregister without register does nothing.
        if(!registered) {
            registered = true;
            r.a(context).a(this, new IntentFilter(ThemeUpdateHelper.class.getName()));
        }
    }

    /**
     * Unregister theme update listening.
     */
    public void unregister(Context context) {
        if(registered) {
            registered = false;
            r.a(context).a(this);
        }
    }

    /**
     * Callback for theme updates. It is called through onReceive while this helper is registered.
     */
    public interface ThemeUpdateListener {
        /**
         * Called when the theme is updated. Implementers should most likely after this notification
         * reload things that are tied to the current theme.
         */
        public void themeUpdated();
    }
}
