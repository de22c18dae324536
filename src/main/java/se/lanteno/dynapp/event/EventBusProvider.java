package se.lanteno.dynapp.event;

/**
 * A context (application or activity) that carries an event bus.
 */
public interface EventBusProvider {

    EventBus getEventBus();
}
