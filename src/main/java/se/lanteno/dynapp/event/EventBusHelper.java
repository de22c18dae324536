/*
 * Provides a bus that does nothing and a lookup of the current value for an event reference
 * through a context's bus.
 */
package se.lanteno.dynapp.event;

import android.content.Context;

public class EventBusHelper {

    /**
     * Ignores publishes and subscriptions and never holds a last event.
     */
    public static final EventBus EMPTY_BUS = new EventBus() {

        @Override
        public void publish(Event event) {
        }

        @Override
        public Event last(String topic) {
            return null;
        }

        @Override
        public void subscribe(EventSubscriber eventSubscriber, String topic) {
        }

        @Override
        public void unsubscribe(EventSubscriber eventSubscriber) {
        }
    };

    public static String currentValue(Context context, String value) throws EventBusNotFoundException {
        String result = null;
        String keyPath = null;
        if (!(context instanceof EventBusProvider)) {
            throw new EventBusNotFoundException("Provided context: " + context + " is not an EventBusProvider.");
        }
        // "event:user:name" splits into topic "event:user" and key path "name"; without a second
        // colon the whole string is the topic and the plain value is returned.
        if (value != null && value.startsWith("event:")) {
            int b = "event:".length();
            int end = value.substring(b).indexOf(":");
            if (end != -1) {
                keyPath = value.substring(b + end + 1);
                value = value.substring(0, b + end);
            }

        }
        // Returns null when the bus holds no event for the topic.
        Event event = ((EventBusProvider) context).getEventBus().last(value);
        if (event != null) {
            if (keyPath != null) {
                result = event.valueForKeyPath(context, keyPath);
            } else {
                result = event.value;
            }
        }
        return result;
    }

}
