// Stand-in for Play Services maps' Marker (obfuscated name e).
package com.google.android.gms.maps.model;

import java.util.List;

public final class e {
    public final String title;
    public final String snippet;
    public final a_2 icon;
    private final String id;
    private final List<e> owner;
    private LatLng position;
    private boolean draggable;

    /** Made by the map, which keeps its markers in owner. */
    public e(String id, MarkerOptions options, List<e> owner) {
        this.id = id;
        this.owner = owner;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
    }

    /** remove() */
    public void a() {
        owner.remove(this);
    }

    /** setDraggable(draggable) */
    public void a(boolean draggable) {
        this.draggable = draggable;
    }

    /** getId() */
    public String b() {
        return id;
    }

    /** getPosition() */
    public LatLng c() {
        return position;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }
}
