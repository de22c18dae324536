package se.lanteno.dynapp;

/**
 * Told when data registered under a group has changed.
 */
public interface OnGroupChanged {
    void onGroupChanged(String group);
}
