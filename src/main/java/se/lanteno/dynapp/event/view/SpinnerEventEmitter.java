/*
 * Publishes the JSON form of a spinner's selected item to the event bus of its hosting context
 * while started; start only attaches the listener and sends no initial value.
 */
package se.lanteno.dynapp.event.view;

import android.support.v7.widget.bf;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.event.Event;
import se.lanteno.dynapp.event.EventBusProvider;
import se.lanteno.dynapp.event.Scope;
import se.lanteno.dynapp.event.ViewEventEmitter;

/**
 * Event emitter for spinner.
 */
public class SpinnerEventEmitter extends ViewEventEmitter implements AdapterView.OnItemSelectedListener {
    private bf view;

    private static final String TAG = SpinnerEventEmitter.class.getSimpleName();

    public SpinnerEventEmitter(bf view, int id) {
        super(id);
        this.view = view;
    }

    @Override
    public void start() {
        view.setOnItemSelectedListener(this);
    }

    @Override
    public void stop() {
        view.setOnItemSelectedListener(null);
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        // The adapter must hold Content items; any other item type fails this cast.
        Content content = (Content) parent.getAdapter().getItem(position);
        JSONObject json;
        try {
            json = content.toJson();
        } catch (JSONException e) {
            Log.d(TAG, "Failed to resolve content as json + " + content, e);
            // An item that cannot be turned into JSON is logged, and no event is sent.
            return;
        }
        // The view parameter shadows the field: the context comes from the selected item's view,
        // while the topic uses the spinner's own tag.
        if (view.getContext() instanceof EventBusProvider && parent.getTag() instanceof String) {
            String topic = String.format("event:view/%s/value", parent.getTag());
            Event event = new Event(Scope.SCENE, topic, json.toString(), true, getId());
            ((EventBusProvider)view.getContext()).getEventBus().publish(event);
            Log.d(TAG, "Event sent: " + event.toString());
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
        // no action
    }
}
