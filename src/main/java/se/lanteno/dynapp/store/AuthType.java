package se.lanteno.dynapp.store;

/**
 * How a store's update request authenticates: not at all, or with the app's own credentials.
 */
public enum AuthType {
    NONE,
    DYNAPP
}
