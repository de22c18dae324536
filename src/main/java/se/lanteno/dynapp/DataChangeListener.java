package se.lanteno.dynapp;

/**
 * Told the outcome of a sync: code 0 when the data was up to date, 1 when it was refreshed and
 * -1 on failure.
 */
public interface DataChangeListener {
    void refresh(int code, String item);
}
