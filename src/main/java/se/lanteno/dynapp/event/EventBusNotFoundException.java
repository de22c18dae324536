/*
 * Thrown when a given context cannot supply an event bus.
 */
package se.lanteno.dynapp.event;

public class EventBusNotFoundException extends Exception {

    public EventBusNotFoundException(String message) {
        super(message);
    }

}
