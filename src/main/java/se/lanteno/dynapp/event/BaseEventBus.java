/*
 * Implements topic-based publish/subscribe in which each subscriber maps to one topic string and
 * "*" matches every topic. publish records the event as the latest for its topic, delivers it
 * synchronously to each matching subscriber, then drops that record unless the event is sticky, so
 * after delivery last() returns only sticky events. Subscribers may subscribe or unsubscribe from
 * inside onEvent, so changes made during delivery are queued and applied when the outermost
 * publish finishes, which keeps the subscriber map unchanged while it is iterated.
 */
package se.lanteno.dynapp.event;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

abstract public class BaseEventBus implements EventBus {

    /**
     * Keyed by subscriber, so a subscriber holds one topic at a time and subscribing again
     * replaces its previous topic.
     */
    private Map subscribers = new HashMap();

    private Map lastEvents = new HashMap();

    /**
     * Depth of nested publish calls; above zero means a delivery loop is running and the
     * subscriber map must not change.
     */
    private int notifySubscribersRecursionLevel = 0;

    private ArrayList toUnsubscribe = new ArrayList();

    private ArrayList toSubscribe = new ArrayList();

    @Override
    public void publish(Event event) {
        // Stored before delivery so subscribers calling last() from onEvent see this event even
        // when it is not sticky.
        lastEvents.put(event.topic, event);
        notifySubscribersRecursionLevel++;
        for (Iterator<EventSubscriber> it = subscribers.keySet().iterator(); it.hasNext(); ) {
            EventSubscriber eventSubscriber = it.next();
            String topic = (String) subscribers.get(eventSubscriber);
            if (match(topic, event.topic)) {
                Log.d(getLogTag(), eventSubscriber.getClass().getSimpleName() + " receiving event for topic: " + topic);
                eventSubscriber.onEvent(event);
            }
        }
        if (!event.sticky) {
            lastEvents.remove(event.topic);
        }
        notifySubscribersRecursionLevel--;

        // Only the outermost publish applies the queues, unsubscribes before subscribes, so a
        // subscriber that unsubscribes and then subscribes again during delivery ends up
        // registered.
        if (notifySubscribersRecursionLevel == 0) {
            // Unsubscribe all pending
            for (Iterator it = toUnsubscribe.iterator(); it.hasNext(); ) {
                subscribers.remove(it.next());
            }
            toUnsubscribe.clear();

            // Subscribe pending
            for (Iterator it = toSubscribe.iterator(); it.hasNext(); ) {
                SubscribeEventEntry entry = (SubscribeEventEntry) it.next();
                subscribers.put(entry.eventSubscriber, entry.topic);
            }
            toSubscribe.clear();
        }
    }

    private boolean match(String topic, String eventTopic) {
        boolean result = false;
        if ("*".equals(topic)) {
            result = true;
        } else if (topic.equals(eventTopic)) {
            result = true;
        }
        return result;
    }

    public Event last(String topic) {
        Event event = (Event) lastEvents.get(topic);
        if (event != null) {
            Log.d(getLogTag(), "Requested last " + event + " for topic: " + topic);
        }
        return event;
    }

    public void subscribe(EventSubscriber eventSubscriber, String topic) {
        Log.d(getLogTag(), "Subscriber: " + eventSubscriber.getClass().getSimpleName() + ", subscribing to topic: " + topic);
        // Queued while a delivery runs, so the new subscriber receives nothing until the outermost
        // publish has finished.
        if (notifySubscribersRecursionLevel > 0) {
            toSubscribe.add(new SubscribeEventEntry(this, topic, eventSubscriber));
        } else {
            subscribers.put(eventSubscriber, topic);
        }
    }

    public void unsubscribe(EventSubscriber eventSubscriber) {
        Log.d(getLogTag(), "Subscriber: " + eventSubscriber.getClass().getSimpleName() + ", unsubscribing from topic: " + subscribers.get(eventSubscriber));
        if (notifySubscribersRecursionLevel > 0) {
            // The subscriber stays in the map, and can still receive events, until the outermost
            // publish ends.
            toUnsubscribe.add(eventSubscriber);
            // Also drops any subscription queued earlier in the same delivery, so subscribe
            // followed by unsubscribe during delivery leaves the subscriber out.
            for (Iterator it = toSubscribe.iterator(); it.hasNext(); ) {
                if (eventSubscriber.equals(((SubscribeEventEntry) it.next()).eventSubscriber)) {
                    it.remove();
                }
            }
        } else {
            subscribers.remove(eventSubscriber);
        }
    }

    abstract protected String getLogTag();

    /**
     * Pending subscription recorded while a delivery is running.
     */
    class SubscribeEventEntry {

        final BaseEventBus bus;

        public String topic;

        public EventSubscriber eventSubscriber;

        public SubscribeEventEntry(BaseEventBus bus, String topic, EventSubscriber eventSubscriber) {
            this.bus = bus;
            this.topic = topic;
            this.eventSubscriber = eventSubscriber;
        }

    }
}
