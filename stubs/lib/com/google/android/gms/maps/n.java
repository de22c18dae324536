// Stand-in for Play Services maps' SupportMapFragment (obfuscated name n): shows a plain placeholder for its map.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class n extends Fragment {
    private final c_2 map = new c_2();

    /** newInstance() */
    public static n a() {
        return new n();
    }

    /** newInstance(options) */
    public static n a(GoogleMapOptions options) {
        n fragment = new n();
        if (options.camera != null) {
            fragment.map.camera = options.camera;
        }
        return fragment;
    }

    /** getMapAsync(callback): calls back on the main looper. */
    public void a(m callback) {
        // The callback can run before onCreateView, so map.view may still be null, whereas the
        // real fragment waits for its map.
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    /** getMap() */
    public c_2 c() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map.view = new View(inflater.getContext());
        map.view.setBackgroundColor(0xFFE8E4DC);
        map.view.addOnLayoutChangeListener((v, l, t, r, b, oldL, oldT, oldR, oldB) -> {
            if (oldR - oldL == 0 && r - l > 0) {
                map.cameraChanged();
            }
        });
        return map.view;
    }
}
