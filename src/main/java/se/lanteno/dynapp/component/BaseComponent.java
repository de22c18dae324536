/*
 * Shared base for components: it resolves the application context once and takes the EventBus from
 * it.
 */
package se.lanteno.dynapp.component;

import android.content.Context;

import se.lanteno.dynapp.event.EventBus;
import se.lanteno.dynapp.event.EventBusProvider;

/**
 * Base component with common services used by components(geolocation, alarm etc).
 */
public abstract class BaseComponent implements Component {

    public BaseComponent(Context applicationContext) {
        // Whatever context is passed in, the application context is the one stored, including when
        // an activity context is given.
        Context context = applicationContext.getApplicationContext();

        // The Application class must implement EventBusProvider; otherwise construction fails with
        // a RuntimeException.
        if(context instanceof EventBusProvider) {
            this.eventBus = ((EventBusProvider) context).getEventBus();
        } else {
            throw new RuntimeException("Unexpected application context," +
                    " should be instance of " + EventBusProvider.class.getName());
        }

        this.context = context;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public Context getContext() {
        return context;
    }

    private final EventBus eventBus;
    private final Context context;
}
