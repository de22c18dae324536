// Stand-in for Play Services maps' GoogleMap (obfuscated name c_2): keeps markers, camera and listeners, renders nothing.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.e;

import java.util.ArrayList;
import java.util.List;

public class c_2 {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<e> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private int nextId;
    private boolean myLocationEnabled;
    private h cameraListener;
    private i infoWindowListener;
    private j markerClickListener;
    private k markerDragListener;
    CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0);
    /** The placeholder the map fragment shows; its size is needed to fit bounds. */
    View view;

    /** clear(): removes all markers */
    public void b() {
        markers.clear();
    }

    /** setMyLocationEnabled(enabled) */
    public void a(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** setOnCameraChangeListener(listener) */
    public void a(h listener) {
        cameraListener = listener;
    }

    /** setOnInfoWindowClickListener(listener) */
    public void a(i listener) {
        infoWindowListener = listener;
    }

    /** setOnMarkerClickListener(listener) */
    public void a(j listener) {
        markerClickListener = listener;
    }

    /** setOnMarkerDragListener(listener) */
    public void a(k listener) {
        markerDragListener = listener;
    }

    /** addMarker(options) */
    public e a(MarkerOptions options) {
        e marker = new e("m" + nextId++, options, markers);
        markers.add(marker);
        return marker;
    }

    /** moveCamera(update) */
    public void a(a_2 update) {
        camera = update.resolve(view);
        cameraChanged();
    }

    /** Like the real map, the camera listener hears of a move, and of the first layout, later on the main looper. */
    void cameraChanged() {
        handler.post(() -> {
            if (cameraListener != null) {
                cameraListener.onCameraChange(camera);
            }
        });
    }

    /** animateCamera(update): the placeholder has nothing to animate. */
    public void b(a_2 update) {
        a(update);
    }

    /** getUiSettings() */
    public UiSettings c() {
        return uiSettings;
    }

    public List<e> getMarkers() {
        return new ArrayList<>(markers);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** A tap on a marker; true when the listener consumed it. */
    public boolean clickMarker(e marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    /** A tap on a marker's info window. */
    public void clickInfoWindow(e marker) {
        if (infoWindowListener != null) {
            infoWindowListener.onInfoWindowClick(marker);
        }
    }

    /** A drag of a draggable marker to a new position. */
    public void dragMarker(e marker, LatLng to) {
        if (!marker.isDraggable()) {
            return;
        }
        k listener = markerDragListener;
        if (listener != null) {
            listener.onMarkerDragStart(marker);
        }
        marker.setPosition(to);
        if (listener != null) {
            listener.onMarkerDrag(marker);
            listener.onMarkerDragEnd(marker);
        }
    }

    /** UiSettings: the placeholder draws no map controls, so their switches change nothing. */
    public static final class UiSettings {
        public void a(boolean enabled) {
        }
    }
}
