package se.lanteno.dynapp.store;

/**
 * When a store is synced: always, or only while its locale is the current one.
 */
public enum Sync {
    ALWAYS,
    LOCALE
}
