/*
 * Links radio buttons of one group through the event bus: a checked button publishes its tag on
 * the group topic, and each emitter subscribes to that topic so a checked button unchecks itself
 * when another value is announced. start subscribes and publishes the current state; stop drops
 * the listener and the subscription.
 */
package se.lanteno.dynapp.event.view;

import android.os.Build;
import android.widget.CompoundButton;

import se.lanteno.dynapp.cell.dynamic.content.DynappRadioButton;
import se.lanteno.dynapp.event.Event;
import se.lanteno.dynapp.event.EventBusProvider;
import se.lanteno.dynapp.event.EventSubscriber;
import se.lanteno.dynapp.event.Scope;
import se.lanteno.dynapp.event.ViewEventEmitter;

/**
 * Event emitter that emits radiobutton checked states as events.
 */
public class RadioButtonEventEmitter extends ViewEventEmitter implements CompoundButton.OnCheckedChangeListener, EventSubscriber {
    private DynappRadioButton radiobutton;

    public RadioButtonEventEmitter(DynappRadioButton radiobutton, int id) {
        super(id);
        this.radiobutton = radiobutton;
    }

    @Override
    public void start() {
        radiobutton.setOnCheckedChangeListener(this);
        if (radiobutton.getContext() instanceof EventBusProvider) {
            ((EventBusProvider)radiobutton.getContext()).getEventBus().subscribe(RadioButtonEventEmitter.this, getTopic());
        }
        // issue current value as first event
        publishEvent(radiobutton, radiobutton.isChecked());
    }

    /**
     * Built from the group, not the tag, so every button of a group shares one topic; group "size"
     * gives event:view/size/value.
     */
    private String getTopic() {
        return String.format("event:view/%s/value", radiobutton.getGroup());
    }

    @Override
    public void stop() {
        radiobutton.setOnCheckedChangeListener(null);
        if (radiobutton.getContext() instanceof EventBusProvider) {
            ((EventBusProvider)radiobutton.getContext()).getEventBus().unsubscribe(RadioButtonEventEmitter.this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        publishEvent(buttonView, isChecked);
    }

    private void publishEvent(CompoundButton buttonView, boolean isChecked) {
        // Unchecking publishes nothing, so only checked buttons put a value on the topic.
        if (isChecked && buttonView.getContext() instanceof EventBusProvider && buttonView.getTag() instanceof String) {
            String value = (String) buttonView.getTag();
            ((EventBusProvider) buttonView.getContext()).getEventBus().publish(
                new Event(Scope.SCENE, getTopic(), value, true, getId())
            );
        }
    }

    @Override
    public void onEvent(Event event) {
        if (radiobutton.isChecked() && radiobutton.getTag() instanceof String) {
            // A checked button stays checked only if the event carries both its own tag and its
            // own id; button "m" checked when "l" arrives from another emitter is unchecked.
            if (!((String) radiobutton.getTag()).equals(event.value) || getId() != event.senderId) {
                radiobutton.setChecked(false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    radiobutton.jumpDrawablesToCurrentState();
                }
            }
        }
        radiobutton.invalidate();
    }
}
