/*
 * Callback for objects that receive events from an EventBus subscription.
 */
package se.lanteno.dynapp.event;

public interface EventSubscriber {

    void onEvent(Event event);
}
