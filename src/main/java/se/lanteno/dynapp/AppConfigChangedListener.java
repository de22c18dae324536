package se.lanteno.dynapp;

/**
 * Told when the app configuration may have changed, so values read from it should be read again.
 */
public interface AppConfigChangedListener {
    void appConfigChanged();
}
