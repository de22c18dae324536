/*
 * Accepts geocoder actions by parsing the parameter into a Request and letting that request start
 * its own work with this component's context and event bus.
 */
package se.lanteno.dynapp.component.geocoder;

import android.content.Context;
import android.util.Log;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.component.BaseComponent;
import se.lanteno.dynapp.component.InvalidRequestException;

public class GeocoderComponent extends BaseComponent {

    private static final String TAG = GeocoderComponent.class.getSimpleName();

    public GeocoderComponent(Context context) {
        super(context);
    }

    @Override
    public boolean handle(Context context, Action action) {
        boolean handled = false;

        try {
            final Request request = Request.parse(action.getParameter());
            request.handle(getContext(), getEventBus());
            // True only means parsing succeeded: an unknown command merely logs, and a lookup
            // finishes asynchronously.
            handled = true;
        } catch (InvalidRequestException e) {
            Log.e(TAG, "Could not handle action", e);
        }

        return handled;
    }

}
