package se.lanteno.dynapp.event;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Tries to figure out if the whole Dynapp is in the foreground or background
 */
public class ForegroundDetector {

    static final String TAG = ForegroundDetector.class.getSimpleName();

    private static final ForegroundDetector instance = new ForegroundDetector();

    Handler handler;

    public static ForegroundDetector getInstance() {
        return instance;
    }

    private ForegroundDetector() {
    }

    /**
     * A pending handler means a pause happened less than a second ago, so no "background" was
     * published. Cancelling it keeps the app in the foreground without a new event.
     */
    public void onResume(final EventBus bus) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);//other view activity also paused
            handler = null;
        } else {
            // Reached on the first resume and after "background" was sent. The event is sticky, so
            // later subscribers can read the state through last().
            bus.publish(new Event(Scope.APPLICATION, "event:application/state", "foreground", true));
            Log.d(TAG, "Entered foreground");
        }
    }

    public void onPause(final EventBus bus) {
        // Use delayed handler to avoid false positive "background" when the user for example clicks a link and launches a new view
        handler = new Handler(Looper.getMainLooper());
        // Another view resuming within 1000 ms cancels this through onResume.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bus.publish(new Event(Scope.APPLICATION, "event:application/state", "background", true));
                handler = null;
                Log.d(TAG, "Entered background");
            }
        }, 1000);
    }

}
