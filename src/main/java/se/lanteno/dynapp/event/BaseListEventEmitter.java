/*
 * Keeps a JSON copy of a content list and, when a view event arrives for a row, writes the event
 * value into that row under the view name taken from the topic. It then republishes the whole list
 * as a sticky scene event on the list's own topic. The event's senderId is the row index, and
 * publishing happens only when the context is an EventBusProvider.
 */
package se.lanteno.dynapp.event;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.ContentList;

public class BaseListEventEmitter implements ListEventEmitter {

    private static final String TAG = BaseListEventEmitter.class.getSimpleName();

    protected final Context context;

    protected final String topic;

    protected JSONArray contentList;

    public BaseListEventEmitter(Context context, String name, ContentList contentList) throws JSONException {
        if (contentList != null) {
            // Parsed from JSON text into a new array, so edits here do not alter the ContentList;
            // a null list leaves this null and interceptedEvent does nothing.
            this.contentList = new JSONArray(contentList.toJsonArray().toString());
        }
        this.topic = getTopicFromCollectionName(name);
        this.context = context;
    }

    protected String getTopicFromCollectionName(String name) {
        return "event:view/" + name + "/value";
    }

    protected String extractNameFromViewTopic(String topic) {
        String result = null;
        // Splits on ':' and '/', so "event:view/email/value" gives event, view, email, value and
        // the name email; topics not starting with event:view give null.
        String[] parts = topic.split("[:/]");
        if (parts.length > 2 && "event".equals(parts[0]) && "view".equals(parts[1])) {
            result = parts[2];
        }
        return result;
    }

    @Override
    public void interceptedEvent(Event event, Content content) {
        String name = extractNameFromViewTopic(event.topic);
        if (name != null && contentList != null) {
            try {
                contentList.getJSONObject(event.senderId).put(name, event.value);
                Event e = new Event(Scope.SCENE, topic, contentList.toString(), true);
                if (context instanceof EventBusProvider) {
                    ((EventBusProvider) context).getEventBus().publish(e);
                }
            } catch (JSONException e) {
                Log.e(TAG, "Could not read content list, collection event not sent", e);
            }
        }
    }
}
