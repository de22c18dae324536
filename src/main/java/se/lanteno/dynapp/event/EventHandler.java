/*
 * Subscriber built from a JSON configuration whose "topic" names the events it handles. On each
 * event it builds an action from that same configuration and its content and runs it in the stored
 * context; the event itself only reaches the log, not the action.
 */
package se.lanteno.dynapp.event;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.content.Content;

public class EventHandler implements EventSubscriber {

    private static final String TAG = EventHandler.class.getSimpleName();

    public final String topic;

    private final Context context;
    private final JSONObject config;
    private final Content content;

    public static EventHandler create(Context context, JSONObject object, Content content) throws JSONException {
        // Throws JSONException when the configuration has no "topic" string.
        return new EventHandler(context, object.getString("topic"), object, content);
    }


    private EventHandler(Context context, String topic, JSONObject config, Content content) {
        this.context = context;
        this.topic = topic;
        this.config = config;
        this.content = content;
    }

    @Override
    public void onEvent(Event event) {
        Log.d(TAG, topic + " is handling event: " + event);
        Action.Builder actionBuilder = new Action.Builder().fromJson(context, config, content, false);
        actionBuilder.buildAndHandle(context);
    }

    public String toString() {
        return config + "";
    }

}
