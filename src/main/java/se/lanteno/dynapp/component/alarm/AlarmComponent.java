/*
 * Runs timed events. handle parses the action parameter into a Request, then either cancels the
 * alarm with that request id or replaces it with a new schedule. Each id owns one main-looper
 * Handler in the alarms map: schedule posts a delayed SceneRunnable onto it and cancel clears its
 * queue. When a posted runnable fires, it publishes a done event and then either reposts itself or
 * clears the handler.
 */
package se.lanteno.dynapp.component.alarm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.component.BaseComponent;
import se.lanteno.dynapp.component.InvalidRequestException;
import se.lanteno.dynapp.event.Event;
import se.lanteno.dynapp.event.Scope;

public class AlarmComponent extends BaseComponent {

    private static final String TAG = AlarmComponent.class.getSimpleName();

    /**
     * Maps each request id to its Handler. An entry is created on the first schedule and stays
     * after cancel, so a later set reuses the same Handler.
     */
    private Map alarms = new HashMap();

    public AlarmComponent(Context context) {
        super(context);
    }

    @Override
    public boolean handle(Context context, Action action) {
        Request request = null;

        try {
            request = Request.parse(action.getParameter());
        } catch (InvalidRequestException e) {
            Log.e(TAG, "Could not parse request: " + request);
            return false;
        }

        final String method = request.getMethod();
        if ("cancel".equals(method)) {
            // Returns false only when no alarm with this id was ever scheduled; an id whose alarm
            // already fired still returns true.
            return cancel(request.requestId);
        } else if ("set".equals(method)) {
            // Overwrite existing alarms with the same id.
            cancel(request.requestId);
            return schedule(request);
        } else {
            Log.w(TAG, "Unsupported method " + method + " for request " + request);
            return false;
        }

    }

    final boolean cancel(final String alarmId) {
        final Handler handler = (Handler) alarms.get(alarmId);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            return true;
        } else {
            return false;
        }
    }

    final boolean schedule(final Request request) {
        // The same request object is reused on each repeat, so a reoccurring alarm fires every
        // delay milliseconds until a cancel arrives for its id.
        getHandler(request.requestId).postDelayed(new SceneRunnable(getContext()) {
            @Override
            public void runOnScene() {
                getEventBus().publish(new Event(Scope.APPLICATION, "event:alarm/" + request.requestId + "/done", "done", false));
                if (request.reoccurring) {
                    schedule(request);
                } else {
                    cancel(request.requestId);
                }
            }
        }, request.delay);
        return true;
    }

    private Handler getHandler(final String id) {
        Handler handler = (Handler) alarms.get(id);
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
            alarms.put(id, handler);
        }
        return handler;
    }

}
