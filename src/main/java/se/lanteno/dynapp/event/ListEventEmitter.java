package se.lanteno.dynapp.event;

import se.lanteno.dynapp.content.Content;

/**
 * Folds an event of one list item back into the state of its list.
 */
public interface ListEventEmitter {

    void interceptedEvent(Event event, Content content);
}
