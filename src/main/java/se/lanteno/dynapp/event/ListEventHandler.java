/*
 * Subscriber for events coming from rows of a list. The event's senderId selects the row in the
 * content list, an action built from the configuration with that row as content is run, and then
 * the list emitter is told, so it can store the value in its own copy of the list and republish
 * it.
 */
package se.lanteno.dynapp.event;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.content.ContentList;

public class ListEventHandler implements EventSubscriber {

    private static final String TAG = ListEventHandler.class.getSimpleName();

    public final String topic;

    private final Context context;
    private final JSONObject configuration;
    private final ContentList contentList;
    private ListEventEmitter listEventEmitter;

    public static ListEventHandler create(Context context, JSONObject object, ContentList contentList, ListEventEmitter listEventEmitter) throws JSONException {
        return new ListEventHandler(context, object.getString("topic"), object, contentList, listEventEmitter);
    }


    public ListEventHandler(Context context, String topic, JSONObject configuration, ContentList contentList, ListEventEmitter listEventEmitter)  {
        this.topic = topic;
        this.configuration = configuration;
        this.context = context;
        this.contentList = contentList;
        this.listEventEmitter = listEventEmitter;
    }

    @Override
    public void onEvent(Event event) {
        int senderId = event.senderId;
        // senderId is used directly as the row index into contentList.
        Action.Builder actionBuilder = new Action.Builder().fromJson(context, configuration, contentList.get(senderId));
        actionBuilder.buildAndHandle(context);
        listEventEmitter.interceptedEvent(event, contentList.get(senderId));
    }

    public String toString() {
        return configuration + "";
    }

}
