/*
 * Message carried on the event buses: scope, topic, string value, sticky flag and sender id, the
 * last being 0 when not given. valueForKeyPath parses the value as JSON on first use and resolves
 * a key path in it through ContentHelper, returning null when the value is null or not valid JSON.
 */
package se.lanteno.dynapp.event;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;

import se.lanteno.dynapp.binder.ContentHelper;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.JSONContent;

public class Event {

    private static final String TAG = Event.class.getSimpleName();

    public final Scope scope;

    public final String topic;

    public final String value;

    public final boolean sticky;

    public final int senderId;

    /**
     * Parsed form of value; stays null when parsing fails, so a bad value is parsed and logged
     * again on each lookup.
     */
    private Content inflated;

    public Event(Scope scope, String topic, String value, boolean sticky) {
        this.scope = scope;
        this.topic = topic;
        this.value = value;
        this.sticky = sticky;
        this.senderId = 0;
    }

    public Event(Scope scope, String topic, String value, boolean sticky, int senderId) {
        this.scope = scope;
        this.topic = topic;
        this.value = value;
        this.sticky = sticky;
        this.senderId = senderId;
    }


    public String toString() {
        return "Scope: " + scope + " topic: " + topic + " value: " + value + " sticky: " + sticky;
    }

    public String valueForKeyPath(Context context, String keyPath) {
        if (inflated == null) {
            inflate();
        }
        return inflated != null? ContentHelper.valueForKeypath(context, inflated, keyPath) : null;
    }

    /**
     * Synchronized with a second null check so concurrent first lookups parse the value only once.
     */
    private synchronized void inflate()  {
        if (inflated == null && value != null) {
            try {
                inflated = new JSONContent(value);
            }
            catch (JSONException e){
                Log.e(TAG, "Could not inflate value", e);
            }
        }
    }
}
