/*
 * Callbacks that ActivityHelper fires when one of its three registered data groups changes.
 */
package se.lanteno.dynapp.helper;

public interface ActivityHelper$UpdateListener {
    void onGroupUpdate();
    void onRootUpdate();
    void onMessageUpdate();
}
