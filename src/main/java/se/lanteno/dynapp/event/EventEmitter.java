package se.lanteno.dynapp.event;

/**
 * Publishes events from a source. Both methods may be called repeatedly.
 */
public interface EventEmitter {

    void start();

    void stop();
}
