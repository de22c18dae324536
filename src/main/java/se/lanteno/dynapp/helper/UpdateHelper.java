package se.lanteno.dynapp.helper;

import android.app.Activity;
import android.os.Handler;

import se.lanteno.dynapp.SyncStart;

/**
 * Live content refresh for debuggable builds: while started, checks for updates at once and then
 * every ten seconds. Stopping is safe without a start.
 */
public class UpdateHelper {

    private static final long INTERVAL = 10 * 1000;

    private final Activity activity;
    private final Handler handler = new Handler();
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            SyncStart.checkNow(activity);
            handler.postDelayed(this, INTERVAL);
        }
    };

    public UpdateHelper(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        handler.removeCallbacks(check);
        handler.post(check);
    }

    public void stop() {
        handler.removeCallbacks(check);
    }
}
