/*
 * Event bus for application-wide events; it only supplies its own log tag to the base bus.
 */
package se.lanteno.dynapp.event;

public class ApplicationEventBus extends BaseEventBus {

    private static final String TAG = ApplicationEventBus.class.getSimpleName();

    @Override
    protected String getLogTag() {
        return TAG;
    }

}
