/*
 * Registers a fragment Creator for each of three view type strings: "view-map" for the map,
 * "view-places" for places and "view-placedetail" for a place detail.
 */
package se.lanteno.dynapp;

import se.lanteno.dynapp.view.MapFragment;
import se.lanteno.dynapp.view.PlacesDetailFragment;
import se.lanteno.dynapp.view.PlacesFragment;

public class MapsUIBuilder extends DynappUIBuilder {
    public static final String VIEW_MAP = "view-map";
    public static final String VIEW_PLACES = "view-places";
    public static final String VIEW_PLACE_DETAIL = "view-placedetail";

    public MapsUIBuilder() {
        register(VIEW_MAP, new MapFragment.Creator());
        register(VIEW_PLACES, new PlacesFragment.Creator());
        register(VIEW_PLACE_DETAIL, new PlacesDetailFragment.Creator());
    }
}
