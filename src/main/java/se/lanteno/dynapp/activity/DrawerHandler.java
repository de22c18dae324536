package se.lanteno.dynapp.activity;

/**
 * An activity with a navigation drawer.
 */
public interface DrawerHandler {
    void closeDrawerIfOpened();
}
