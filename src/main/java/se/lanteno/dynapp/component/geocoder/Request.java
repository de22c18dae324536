/*
 * Parses a geocoder action URI into a command and, for lookups, coordinates, then dispatches the
 * command through handle. The last path segment selects the command, and lat and lon come from
 * parameters read through BaseRequest.
 */
package se.lanteno.dynapp.component.geocoder;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import se.lanteno.dynapp.component.BaseRequest;
import se.lanteno.dynapp.component.InvalidRequestException;
import se.lanteno.dynapp.event.EventBus;

public class Request extends BaseRequest {

    private static final String TAG = Request.class.getSimpleName();

    public static Request parse(String action) throws InvalidRequestException {
        if (TextUtils.isEmpty(action)) {
            throw new InvalidRequestException("Request is empty");
        }

        final Uri requestUri = Uri.parse(action);
        return new Request(requestUri);
    }

    private final Command command;

    private Double lat;
    private Double lon;

    protected Request(Uri requestUri) throws InvalidRequestException {
        super(requestUri);
        command = Command.parse(requestUri.getLastPathSegment());
        // A last segment of "lookup" needs both lat and lon, or construction fails with
        // InvalidRequestException. Any other command is still built, with lat and lon left null.
        switch (command) {
            case LOOKUP:
                lat = getDoubleParameter("lat");
                lon = getDoubleParameter("lon");
                if (lat == null || lon == null) {
                    throw new InvalidRequestException("Invalid request " + lat + "," + lon);
                }
                break;
            default:
                Log.w(TAG, "Unknown command " + requestUri);
        }

    }

    public void handle(Context context, EventBus bus) {
        switch (command) {
            case LOOKUP:
                // Each call starts a new task, so handling the same request twice performs two
                // lookups and publishes two events.
                new LookupAddressTask(context, bus, this).execute();
                break;
            default:
                Log.w(TAG, "Unhandled request: " + this);
        }
    }

    public Double getLat() {
        return lat;
    }

    public Double getLon() {
        return lon;
    }

}
