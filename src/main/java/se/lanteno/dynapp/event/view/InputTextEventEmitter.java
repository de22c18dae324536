/*
 * Sends the text of an EditText to the event bus of its hosting context: start registers this
 * watcher and sends the current text, every edit sends the whole new text, and stop unregisters
 * the watcher.
 */
package se.lanteno.dynapp.event.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import se.lanteno.dynapp.event.Event;
import se.lanteno.dynapp.event.EventBusProvider;
import se.lanteno.dynapp.event.Scope;
import se.lanteno.dynapp.event.ViewEventEmitter;

/**
 * Event emitter that emits input text as events.
 */
public class InputTextEventEmitter extends ViewEventEmitter implements TextWatcher {
    private EditText view;

    public InputTextEventEmitter(EditText view, int id) {
        super(id);
        this.view = view;
    }

    @Override
    public void start() {
        view.addTextChangedListener(this);
        // issue current value as first event
        publishEvent(view.getText().toString());
    }

    @Override
    public void stop() {
        view.removeTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // no action
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires on each change, so typing "abc" sends "a", then "ab", then "abc", each time the
        // full current text.
        publishEvent(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
        // no action
    }

    private void publishEvent(String text) {
        // Events go out only if the context supplies an event bus and the view's tag is a String,
        // which becomes the topic segment.
        if (view.getContext() instanceof EventBusProvider && view.getTag() instanceof String) {
            String topic = String.format("event:view/%s/value", view.getTag());
            Event event = new Event(Scope.SCENE, topic, text, true, getId());
            ((EventBusProvider) view.getContext()).getEventBus().publish(event);
        }
    }
}
