/*
 * Reads map settings from the config and applies them once the map is ready: zoom level, whether
 * and how to show a pin, pin dragging, and whether the user may interact. apply binds to a MapView
 * and registers this object as its listener, so each mapReady call moves the camera, sets the
 * interaction limits and, when enabled, places the pin. Placing or dragging the pin publishes its
 * coordinates as a JSON event on the context's event bus.
 */
package se.lanteno.dynapp.cell.dynamic.content;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.c_2;
import com.google.android.gms.maps.j;
import com.google.android.gms.maps.k;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.b_2;
import com.google.android.gms.maps.model.e;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.cell.dynamic.ViewAttributes;
import se.lanteno.dynapp.event.Event;
import se.lanteno.dynapp.event.EventBusProvider;
import se.lanteno.dynapp.event.Scope;

public class MapViewAttributes extends ViewAttributes implements MapView.MapListener {
    private static final String TAG = MapViewAttributes.class.getSimpleName();

    MapView view;
    private Context context;
    private boolean shouldDisplayPin;
    private float zoomLevel;
    private String pinColor;
    private boolean dragablepin;
    private boolean enableInteraction;
    private e marker;
    private Theme theme;
    private View interceptTouchView;

    public MapViewAttributes(Context context, JSONObject config) {
        super(context, config);
        // Example: zoomlevel 25 becomes 20, 0 becomes 1, and a missing key gives 17.
        zoomLevel = config.optInt("zoomlevel", 17);

        // Clamp zoom level to the range 1..20.
        if (zoomLevel > 20) {
            zoomLevel = 20;
        } else if (zoomLevel < 1) {
            zoomLevel = 1;
        }

        shouldDisplayPin = config.optBoolean("displaypin", false);
        // getJSONObject and getString throw when theme or pincolor is absent. The exception is
        // logged and pinColor stays null.
        try {
            JSONObject theme = config.getJSONObject("theme");
            pinColor = theme.getString("pincolor");
        } catch (JSONException e) {
            Log.i(TAG, "No pin color specified");
        }

        dragablepin = config.optBoolean("dragablepin", false);
        enableInteraction = config.optBoolean("enableinteraction", false);
        this.context = context;
    }

    @Override
    public void apply(View view, ViewGroup.LayoutParams layoutParams, Theme theme) {
        super.apply(view, layoutParams, theme);

        if(!(view instanceof MapView)) {
            throw new RuntimeException(
                    "Trying to apply " + getClass().getSimpleName() + " to " + view.getClass().getSimpleName());
        }

        // The view and theme stored here are used later by mapReady and resolvePinColor, so apply
        // has to run before the map arrives.
        this.view = (MapView) view;
        this.view.addListener(this);
        this.theme = theme;
    }


    /**
     * Runs each time MapView.update fires, which happens on map arrival and on every later
     * setPosition. Every step here repeats with the new location.
     */
    @Override
    public void mapReady(c_2 googleMap, double latitude, double longitude) {
        LatLng location = new LatLng(latitude, longitude);

        googleMap.c().a(false);

        setLocationAndZoom(googleMap, location);
        setInteractionRestrictions(googleMap);

        if (shouldDisplayPin) {
            setPin(googleMap, location);
        }
    }

    /**
     * The marker field holds the last marker placed. Each call handles the previous marker first
     * and then stores the newly added one. A drag end calls setPin again with the dragged marker's
     * LatLng, which rebuilds the marker, registers a fresh drag listener and publishes the
     * position again.
     */
    final void setPin(final c_2 map, LatLng location) {
        if (marker != null) {
            marker.a();
        }

        // Mark the location with a Marker
        MarkerOptions marker = new MarkerOptions();
        marker.a(location);

        marker.a(b_2.a(resolvePinColor()));

        this.marker = map.a(marker);
        this.marker.a(dragablepin);
        map.a(new k() {

            @Override
            public void onMarkerDragStart(e marker) {
                // noop
            }

            @Override
            public void onMarkerDrag(e marker) {
                // noop
            }

            @Override
            public void onMarkerDragEnd(e marker) {
                setPin(map, marker.c());
            }
        });

        // Publishing needs both an EventBusProvider context and a non-null name. Example: name
        // "spot" gives address event:view/spot/pin, with a value such as {"lat":10.0,"lon":20.0}.
        if (context instanceof EventBusProvider && getName() != null) {
            String value = getPinValue(location);
            if (value != null) {
                String eventAddress = "event:view/" + getName() + "/pin";
                Event event = new Event(Scope.SCENE, eventAddress, value, true);
                ((EventBusProvider) context).getEventBus().publish(event);
                Log.e(TAG, "Pin moved: " + event);
            }
        } else {
            Log.w(TAG, "Could not notify pin changed for " + getName());
        }
    }

    /**
     * Returns null when the JSON cannot be built, for instance if JSONObject.put rejects a NaN or
     * infinite coordinate. setPin then skips publishing.
     */
    private String getPinValue(LatLng location) {
        String value;

        JSONObject payload = new JSONObject();
        try {
            payload.put("lat", location.a);
            payload.put("lon", location.b);
            value = payload.toString();
        } catch (JSONException e) {
            Log.e(TAG, "Could not create pin event", e);
            value = null;
        }

        return value;
    }

    /**
     * Only the hue of the theme color is used; saturation and brightness are dropped. Example:
     * pure red gives 0 and pure blue gives 240.
     */
    private float resolvePinColor() {
        int color = theme.getColor(pinColor);

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        return hsv[0];
    }

    private void setInteractionRestrictions(c_2 googleMap) {
        googleMap.a(new j() {
            @Override
            public boolean onMarkerClick(e marker) {
                return true;
            }
        });

        // The overlay is added only when interaction is off and the last overlay made here is not
        // already a child of the view. This keeps repeated mapReady calls from stacking overlays.
        if (!enableInteraction && (interceptTouchView == null || interceptTouchView.getParent() != view)) {
            // Overlay the MapView with a view that captures all clicks, drags etc.
            interceptTouchView = new View(context);
            interceptTouchView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            interceptTouchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes taps on the overlay on to the MapView, so a click listener set on the
                    // map view still fires.
                    view.performClick();
                }
            });
            view.addView(interceptTouchView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void setLocationAndZoom(c_2 googleMap, LatLng location) {
        googleMap.a(com.google.android.gms.maps.b_2.a(location, zoomLevel));
    }

}
