/*
 * Resolves a request's coordinates to one address off the main thread and reports the result on
 * the event bus. doInBackground queries Geocoder and turns the first address, or a failure, into
 * an Event; onPostExecute then publishes that event on the main thread. Results go to
 * "event:geocoder/<id>/lookup" as JSON text, and failures go to "event:geocoder/<id>/error".
 */
package se.lanteno.dynapp.component.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.event.Event;
import se.lanteno.dynapp.event.EventBus;
import se.lanteno.dynapp.event.Scope;

public class LookupAddressTask extends AsyncTask<Void, Void, Event> {

    private static final String TAG = LookupAddressTask.class.getSimpleName();

    private final Geocoder geocoder;

    private final EventBus bus;

    private final Request request;

    public LookupAddressTask(Context context, EventBus bus, Request request) {
        this.geocoder = new Geocoder(context);
        this.bus = bus;
        this.request = request;
    }

    @Override
    protected Event doInBackground(Void... voids) {
        try {
            // Only LOOKUP requests reach here, and their constructor rejects missing coordinates,
            // so unboxing lat and lon never sees null. At most one result is requested.
            final List<Address> addresses = geocoder.getFromLocation(request.getLat(), request.getLon(), 1);
            if (addresses == null || addresses.isEmpty()) {
                // No match yields no event at all, only the log line in onPostExecute.
                return null;
            } else {
                return createEvent(addresses.get(0));
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Could not create address from invalid coordinates: " + request.getLat() + ", " + request.getLon(), e);
            return createErrorEvent("Invalid coordinates: " + request.getLat() + ", " + request.getLon());
        } catch (IOException e) {
            // Problem with service etc.
            Log.e(TAG, "I/O problem occurred, network might be unavailable", e);
            // Network or service failures publish an error event with an empty message.
            return createErrorEvent("");
        }
    }

    @Override
    protected void onPostExecute(Event event) {
        if (event != null) {
            bus.publish(event);
        } else {
            Log.e(TAG, "Failed to produce event for request: " + request);
        }
    }

    private Event createEvent(Address address) {
        final JSONObject nodes = new JSONObject();
        try {
            nodes.put("lat", request.getLat());
            nodes.put("lon", request.getLon());
            nodes.put("countrycode", address.getCountryCode());
            nodes.put("countryname", address.getCountryName());

            final StringBuilder formattedAddress = new StringBuilder();
            int i = 0;
            while (i <= address.getMaxAddressLineIndex()) {
                formattedAddress.append(address.getAddressLine(i++));
                if (i <= address.getMaxAddressLineIndex()) {
                    formattedAddress.append(", ");
                }
            }
            nodes.put("formattedaddress", formattedAddress.toString());

            return new Event(Scope.APPLICATION, "event:geocoder/" + request.requestId + "/lookup", nodes.toString(), true);
        } catch (JSONException e) {
            Log.e(TAG, "Could not create event from address", e);
        }
        // Reached only when a JSON put fails.
        return createErrorEvent("Invalid address");
    }

    private Event createErrorEvent(String msg) {
        return new Event(Scope.APPLICATION, "event:geocoder/" + request.requestId + "/error", msg, true);
    }

}
