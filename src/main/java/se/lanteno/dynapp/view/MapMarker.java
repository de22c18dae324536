/*
 * Turns one Content item into map pin data by resolving the "pinlocation", "pinicon", "pintitle"
 * and "pinsubtitle" bindings, and later into marker options. parse applies this to a whole
 * ContentList and skips items whose location is missing or malformed. generateOptions picks the
 * pin image: the item's own icon when the data provider has it, otherwise a hue-based image shared
 * through a static cache, otherwise none. The id stays null until the caller adds the marker to a
 * map and stores the id it gets back.
 */
package se.lanteno.dynapp.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.a_2;
import com.google.android.gms.maps.model.b_2;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.ContentList;

public class MapMarker {
    private static final String TAG = MapMarker.class.getSimpleName();
    /**
     * Shared by all markers and keyed by hue as a Float; entries hold weak references, so a
     * descriptor can be collected, and a cleared entry is replaced on its next use.
     */
    private static final Map MARKER_CACHE = new HashMap();
    private LatLng position = null;
    private String icon = null;
    private String title = null;
    private String subtitle = null;
    private Content item = null;
    private String id = null;

    /**
     * Throws IllegalArgumentException when the location binding is absent or malformed; the other
     * three values are stored as the binder returns them.
     */
    public MapMarker(Context context, Content item, ContentBinder binder) {
        position = parseLatLng(binder.valueForView(context, "pinlocation", item));
        icon = binder.valueForView(context, "pinicon", item);
        title = binder.valueForView(context, "pintitle", item);
        subtitle = binder.valueForView(context, "pinsubtitle", item);
        this.item = item;
    }

    public static List parse(Context context, ContentList data, ContentBinder binder) {
        List mapMarkers = new ArrayList();
        for (int i = 0; i < data.size(); i++) {
            Content item = data.get(i);
            try {
                MapMarker marker = new MapMarker(context, item, binder);
                mapMarkers.add(marker);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Failed to create map marker", e);
            }
        }
        return mapMarkers;
    }

    /**
     * Accepts "lat,lng" with any spaces: " 1.5 , 2.25" becomes ["1.5","2.25"]. A null string, one
     * value such as "1.5," or three parts all throw, and non-numeric parts throw
     * NumberFormatException.
     */
    public static LatLng parseLatLng(String latLng) {
        if (latLng != null) {
            String[] latlng = latLng.replace(" ", "").split(",");
            if (latlng.length == 2) {
                float latitude = Float.parseFloat(latlng[0]);
                float longitude = Float.parseFloat(latlng[1]);
                return new LatLng(latitude, longitude);
            }
        }
        throw new IllegalArgumentException("Could not parse "+latLng);
    }

    public LatLng getPosition() {
        return position;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Content getItem() {
        return item;
    }
    

    /**
     * Returns null when the icon name is empty, the provider lacks it, or reading fails with
     * IOException; once opened, the stream is closed on every path.
     */
    public a_2 iconBitmapDescriptor(DataProvider dataProvider) {
        if (getIcon() != null && getIcon().length() > 0 && dataProvider.available(getIcon())) {
            try {
                InputStream inputStream = dataProvider.getInputStream(getIcon());
                try {
                    return b_2.a(BitmapFactory.decodeStream(inputStream));
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "Failed to load icon " + getIcon(), e);
            }
        }
        return null;
    }

    public MarkerOptions generateOptions(DataProvider dataProvider, Float hsvHue) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.a(getPosition());
        markerOptions.a(getTitle());
        markerOptions.b(getSubtitle());
        // An available icon takes precedence over the hue; without one and with a null hsvHue, no
        // image is set on the options.
        if (getIcon() != null && dataProvider.available(getIcon())) {
            markerOptions.a(iconBitmapDescriptor(dataProvider));
        } else if (hsvHue != null) {
            // Reuses the descriptor cached for this hue while it is still reachable, otherwise
            // creates and caches a new one; for example, repeated calls with 240 share one
            // descriptor as long as something holds it.
            WeakReference existingReference = (WeakReference)MARKER_CACHE.get(hsvHue);
            if (existingReference != null && existingReference.get() != null) {
                markerOptions.a((a_2) existingReference.get());
            } else {
                a_2 bitmapDescriptor = b_2.a(hsvHue.floatValue());
                MARKER_CACHE.put(hsvHue, new WeakReference(bitmapDescriptor));
                markerOptions.a(bitmapDescriptor);
            }
        }
        return markerOptions;
    }

    @Override
    public String toString() {
        return getTitle() + " " + getSubtitle() + " " + getPosition() + " " + getIcon() + " " + getItem();
    }

    /**
     * Null until setId, which MapFragment calls after adding the marker to the map.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
