/*
 * Mirrors a switch's on/off state onto the event bus of its hosting context: start attaches this
 * listener and sends the current state, each later change sends the new one, and stop detaches it.
 */
package se.lanteno.dynapp.event.view;

import android.support.v7.widget.gr;
import android.widget.CompoundButton;

import se.lanteno.dynapp.event.Event;
import se.lanteno.dynapp.event.EventBusProvider;
import se.lanteno.dynapp.event.Scope;
import se.lanteno.dynapp.event.ViewEventEmitter;

/**
 * Event emitter that emits switch values as events.
 */
public class SwitchEventEmitter extends ViewEventEmitter implements CompoundButton.OnCheckedChangeListener {
    private gr view;

    public SwitchEventEmitter(gr view, int id) {
        super(id);
        this.view = view;
    }

    @Override
    public void start() {
        view.setOnCheckedChangeListener(this);
        // issue current value as first event
        publishEvent(view.isChecked());
    }

    @Override
    public void stop() {
        view.setOnCheckedChangeListener(null);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        publishEvent(isChecked);
    }

    private void publishEvent(boolean isChecked) {
        // Nothing is sent unless the context supplies an event bus and the view's tag is a String
        // that names the topic.
        if (view.getContext() instanceof EventBusProvider && view.getTag() instanceof String) {
            String topic = String.format("event:view/%s/value", view.getTag());
            // Example: tag "wifi" switched off gives topic event:view/wifi/value with value
            // "false".
            Event event = new Event(Scope.SCENE, topic, String.valueOf(isChecked), true, getId());
            ((EventBusProvider) view.getContext()).getEventBus().publish(event);
        }
    }
}
