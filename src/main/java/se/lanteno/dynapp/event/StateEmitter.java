package se.lanteno.dynapp.event;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Tries to figure out if a view is in the foreground or background
 */
public class StateEmitter {

    private static final String TAG = StateEmitter.class.getSimpleName();

    private static final StateEmitter instance = new StateEmitter();

    /**
     * One pending "background" handler per view id.
     */
    Map handlers = new HashMap();

    public static StateEmitter getInstance() {
        return instance;
    }

    private StateEmitter() {
    }

    public void onResume(final EventBus bus, final String viewId) {
        // A null or empty view id is ignored.
        if (!TextUtils.isEmpty(viewId)) {
            Handler handler = (Handler)handlers.get(viewId);
            if (handler != null) {
                // The view resumed within 1000 ms of pausing, so its "background" event is
                // cancelled and no "foreground" event is sent.
                handler.removeCallbacksAndMessages(null);//other view activity also paused
                handlers.remove(viewId);
            } else {
                emitEvent(bus, viewId, "foreground");
            }
        }
    }

    public void onPause(final EventBus bus,final String viewId) {
        if (!TextUtils.isEmpty(viewId)) {
            // Use delayed handler to avoid false positive "background" when the user for example clicks a link and launches a new view
            Handler handler = new Handler(Looper.getMainLooper());
            // A second pause for the same view replaces the map entry. The earlier handler is not
            // cancelled and still fires.
            handlers.put(viewId, handler);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    emitEvent(bus, viewId, "background");
                    handlers.remove(viewId);
                }
            }, 1000);
        }
    }

    final void emitEvent(EventBus bus,final String viewId, String state) {
        Log.d(TAG,"View " + viewId + " is now entering state: " + state);
        // Sticky, application-scoped event on "event:view/<viewId>/state", so the latest state
        // stays readable through last().
        bus.publish(new Event(Scope.APPLICATION, "event:view/"+viewId+"/state", state, true));
    }



}
