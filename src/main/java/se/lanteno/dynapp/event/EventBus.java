package se.lanteno.dynapp.event;

/**
 * Delivers events to the subscribers of their topic and remembers the last sticky event of each topic.
 */
public interface EventBus {

    void publish(Event event);

    /**
     * The last sticky event published on the topic, or null.
     */
    Event last(String topic);

    /**
     * A subscriber has one topic; subscribing again replaces it. "*" receives every topic.
     */
    void subscribe(EventSubscriber eventSubscriber, String topic);

    void unsubscribe(EventSubscriber eventSubscriber);
}
