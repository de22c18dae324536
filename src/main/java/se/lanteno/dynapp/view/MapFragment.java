/*
 * Shows Content items as pins on a map held in a child fragment tagged "map", and turns a click on
 * a pin's info window into a detail Action. loadContent reads the fragment's JSON configuration
 * and content list, then builds three marker sets: list items, the action's selection, and extra
 * locations from a JSON file named in the configuration. It also builds a box over their positions
 * and keeps all of these in fields. refreshMap and onStart place those markers and store each
 * one's id so the info-window handler can find it, and resetMapPosition frames the camera from the
 * same fields. onCreateView creates the map child and starts the first load, and a group change
 * reloads everything.
 */
package se.lanteno.dynapp.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.a_2;
import com.google.android.gms.maps.b_2;
import com.google.android.gms.maps.c_2;
import com.google.android.gms.maps.h;
import com.google.android.gms.maps.i;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.d;
import com.google.android.gms.maps.model.e;
import com.google.android.gms.maps.n;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.DynappContentLoader;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.ViewCreator;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.ContentList;
import se.lanteno.dynapp.content.JSONContentList;
import se.lanteno.dynapp.maps.R;

public class MapFragment extends DynappBaseFragment implements h /*OnCameraChangeListener */ {
    private final static String TAG = MapFragment.class.getSimpleName();

    /**
     * Replaced on every load by getContentList; its items become mapMarkers, and handleMarker
     * forwards the whole list when forwardContent is set.
     */
    ContentList content = null;
    ContentBinder itemBinder = null;
    /**
     * Bindings for the selection marker, replaced on each loadSelectionMarker call.
     */
    private ContentBinder binder;
    /**
     * Null when there is no selection, no "bindings" entry, or the selection's location fails to
     * parse.
     */
    MapMarker selectionMarker;
    /**
     * Markers for content items in content order, minus items whose location failed to parse; only
     * these are matched by the info-window handler.
     */
    List mapMarkers = null;
    List additionalMapMarkers = null;
    /**
     * Covers every marker position from the last load, or null when building it threw
     * IllegalStateException.
     */
    LatLngBounds bounds = null;
    String detailAction = null;
    String detailParameter = null;
    boolean forwardContent;
    boolean showUserPosition;
    /**
     * Kept within 0 to 330 by loadStaticContent, with 210 as the fallback.
     */
    private float additionalLocationsHue;

    public MapFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void loadContent() {
        asyncLoadContent(new DynappContentLoader<Void>() {
            @Override
            public void onPreLoad() {
                super.onPreLoad();
                // When the map child does not exist yet, as on the first load from onCreateView,
                // clearMap only logs a warning.
                clearMap();
            }

            @Override
            public Void loadContent() {
                content = getContentList();
                JSONObject config = getConfiguration();
                // Without a configuration the load stops here; markers, bounds and detail settings
                // from any earlier load stay as they were.
                if (config == null) {
                    return null;
                }
                showUserPosition = config.optBoolean("showuserposition", false);
                loadStaticContent();
                // optString gives an empty string for an absent key, and handleMarker passes that
                // value on unchanged.
                detailAction = config.optString("detailaction");
                detailParameter = config.optString("detailparameter");
                forwardContent = config.optBoolean("forwardcontent", false);
                itemBinder = new ContentBinder(config.optJSONArray("itembindings"));
                // Reset first, so a load without a content list shows no list markers.
                mapMarkers = null;
                if (itemBinder != null && content != null) {
                    mapMarkers = MapMarker.parse(getActivity(), content, itemBinder);
                }
                // Positions from the selection, list and additional markers all go into one
                // builder, so the camera frames all three sets together.
                d builder = LatLngBounds.b();

                selectionMarker = loadSelectionMarker(config);
                if (selectionMarker != null) {
                    builder.a(selectionMarker.getPosition());
                }

                if (mapMarkers != null) {
                    for (MapMarker marker : (List<MapMarker>) mapMarkers) {
                        if (marker.getPosition() != null) {
                            builder.a(marker.getPosition());
                        }
                    }
                }
                if (additionalMapMarkers != null) {
                    for (MapMarker marker : (List<MapMarker>) additionalMapMarkers) {
                        if (marker.getPosition() != null) {
                            builder.a(marker.getPosition());
                        }
                    }
                }
                try {
                    bounds = builder.a();
                } catch (IllegalStateException e) {
                    bounds = null;
                }
                return null;
            }

            @Override
            public void onLoaded(Void result) {
                // Redraws from the fields just set, then animates the camera to frame them.
                refreshMap();
                resetMapPosition(true);
            }
        });
    }

    /**
     * Reads the "additionallocations" object: "hue" (default 210), "content" naming a .json file
     * read through the data provider, "itemcontentkey" (default "items") and "itembindings". Any
     * exception, such as a missing "content" or "itembindings" key, is logged and leaves
     * additionalMapMarkers null.
     */
    final void loadStaticContent() {
        additionalMapMarkers = null;
        JSONObject additionalLocations = getConfiguration().optJSONObject("additionallocations");

        ContentBinder binder = null;
        JSONContentList contentList = null;
        try {
            if (additionalLocations != null) {
                additionalLocationsHue = (float)additionalLocations.optDouble("hue", 210.0);
                // Out-of-range hues fall back to 210: 345 and -10 both become 210, while 0 and 330
                // are kept.
                if (additionalLocationsHue < 0 || additionalLocationsHue > 330.f) {
                    additionalLocationsHue = 210.f; // Just set default value and be done with it
                }
                String value = additionalLocations.getString("content");
                // Only names ending in ".json" are loaded; any other value adds no extra markers.
                if (!TextUtils.isEmpty(value) && value.endsWith(".json")) {
                    String dataString = getDataProvider().getString(value);

                    JSONArray jsonData = null;
                    try {
                        // The file may be an object holding the array under itemcontentkey, or a
                        // bare array. Parsing a bare array as an object throws JSONException, and
                        // the catch retries it as an array; if that fails too, the outer catch
                        // logs it.
                        JSONObject jsonObject = new JSONObject(dataString);
                        String key = additionalLocations.optString("itemcontentkey", "items");
                        jsonData = jsonObject.optJSONArray(key);
                    } catch (JSONException e) {
                        jsonData = new JSONArray(dataString);
                    }

                    // An object without the key leaves jsonData null, so no binder is made and no
                    // markers are added.
                    if (jsonData != null) {
                        binder = new ContentBinder(additionalLocations.getJSONArray("itembindings"));
                        contentList = new JSONContentList(jsonData);
                    }
                    if (binder != null && value != null) {
                        additionalMapMarkers = MapMarker.parse(getActivity(), contentList, binder);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not load static content");
        }
    }

    /**
     * Builds a marker for the action's selection with the configuration's "bindings"; returns null
     * when either is missing or the location does not parse, and callers treat null as no
     * selection.
     */
    final MapMarker loadSelectionMarker(JSONObject config) {
        JSONArray bindings = config.optJSONArray("bindings");
        Content selection = getDynappAction().getSelectionAsContent();
        if (bindings == null || selection == null) {
            return null;
        }
        binder = new ContentBinder(bindings);
        try {
            return new MapMarker(getActivity(), selection, binder);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Could not parse selection marker", e);
            return null;
        }
    }

    @Override
    protected boolean hideContentWhenShowingProgressBar() {
        return false;
    }

    /**
     * Runs before each reload; when the "map" child or its map object is absent, it leaves things
     * as they are.
     */
    final void clearMap() {
        n mapFragment = (n)getChildFragmentManager()
                .a("map");
        if (mapFragment == null) {
            Log.w(TAG, "Can not reload map before content is loaded");
            return;
        }
        c_2 map = mapFragment.c();
        if (map != null) {
            map.b();
        }
    }

    /**
     * Redraws all three marker sets in a fixed order. List markers come first with no hue, so only
     * their own icon can be set. The selection follows with hue 240, then additional locations
     * with their configured hue.
     */
    final void refreshMap() {
        n mapFragment = (n)getChildFragmentManager()
                .a("map");
        if (mapFragment == null) {
            Log.w(TAG, "Can not reload map before content is loaded");
            return;
        }
        c_2 map = mapFragment.c();
        if (map == null) {
            Log.e(TAG, "Can not refresh map when it is null");
            return;
        }
        map.b();
        // Uses the "showuserposition" value from the last load that had a configuration.
        map.a(showUserPosition);
        
        DataProvider dataProvider = new DataProvider(getActivity(), contentGroup);

        addMarkers(map, mapMarkers, null);
        if (selectionMarker != null) {
            e addedMarker = map.a(selectionMarker.generateOptions(dataProvider, Float.valueOf(240.f)));
            // The id of the added marker is stored so that clicks can be matched back to this
            // MapMarker.
            selectionMarker.setId(addedMarker.b());
        }
        addMarkers(map, additionalMapMarkers, additionalLocationsHue);
    }

    /**
     * Adds each marker and records its id; a null list adds nothing, and a null color passes no
     * hue to generateOptions.
     */
    private void addMarkers(c_2 map, List markers, Float color) {
        DataProvider dataProvider = new DataProvider(getActivity(), contentGroup);
        if (markers != null) {
            for (MapMarker marker : (List<MapMarker>)markers) {
                marker.setId(map.a(marker.generateOptions(dataProvider, color)).b());
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = super.onCreateView(inflater, container, savedInstanceState);

        ViewGroup contentFrame = (ViewGroup)layout.findViewById(R.id.content);
        // With attach set to true, inflate returns contentFrame itself, so the compass lookup
        // searches the whole content frame.
        View mapLayout = inflater.inflate(R.layout.map, contentFrame, true);

        ImageView compassView = (ImageView)mapLayout.findViewById(R.id.compass);
        // Tapping the compass animates the camera back to frame the markers.
        compassView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetMapPosition(true);
            }
        });

        GoogleMapOptions options = new GoogleMapOptions();
        options.d(false); // mapToolbarEnabled
        options.c(false); // compassEnabled
        options.h(false); //myLocationButtonEnabled

        // A recreated view finds its restored "map" child and keeps it.
        if (getChildFragmentManager().a("map") == null) {
            n mapFragment = n.a(options);

            getChildFragmentManager().a().a(R.id.mapContainer, mapFragment, "map").b();
        }

        // Starts the first load; its clearMap and refreshMap calls look up the map child by the
        // "map" tag added above.
        loadContent();
        return layout;
    }

    /**
     * Registers this fragment and the info-window handler on the map, then adds every marker again
     * from the current fields, in the same order as refreshMap.
     */
    @Override
    public void onStart() {
        super.onStart();

        n mapFragment = (n)getChildFragmentManager()
                .a("map");

        c_2 map = mapFragment.c();
        if (map == null) {
            Log.e(TAG, "Unable to add markers to null map");
            return;
        }

        map.b();
        map.a(showUserPosition);
        // Registering this is what makes onCameraChange run, which frames the markers once without
        // animation.
        map.a(this);
        map.a(new i() {
            @Override
            public void onInfoWindowClick(e marker) {
                if (mapMarkers != null) {
                    // Only mapMarkers are searched, so clicks on the selection or
                    // additional-location markers do nothing; the first marker whose id matches is
                    // handled.
                    for (Object obj : mapMarkers) {
                        MapMarker mapMarker = (MapMarker) obj;
                        if (marker.b().equals(mapMarker.getId())) {
                            handleMarker(mapMarker);
                            break;
                        }
                    }
                }
            }
        });

        addMarkers(map, mapMarkers, null);
        if (selectionMarker != null) {
            DataProvider dataProvider = new DataProvider(getActivity(), contentGroup);
            e addedMarker = map.a(selectionMarker.generateOptions(dataProvider, Float.valueOf(240.f)));
            selectionMarker.setId(addedMarker.b());
        }
        addMarkers(map, additionalMapMarkers, additionalLocationsHue);
    }

    /**
     * Turns a clicked marker into a new Action. detailAction and detailParameter are resolved
     * against the marker's item, the item becomes the selection, and this fragment's action is the
     * origin. The whole content list goes along when forwardContent is set.
     */
    final void handleMarker(MapMarker marker) {
        Content markerItem = marker.getItem();

        Action.Builder actionBuilder = new Action.Builder();
        if (forwardContent) {
            actionBuilder.setContent(content);
        }
        actionBuilder.setAction(getActivity(), detailAction, markerItem)
                .setParameter(getActivity(), detailParameter, markerItem)
                .setOriginAction(getDynappAction())
                .setSelection(markerItem)
                .buildAndHandle(getActivity());
    }

    /**
     * Frames the markers without animation, then calls map.a with a null h, the counterpart of the
     * map.a(this) call in onStart.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        n mapFragment = (n)getChildFragmentManager()
                    .a("map");
        c_2 map = mapFragment.c();
        if (map == null) {
            Log.e(TAG, "Unable to update with null map");
        }
        resetMapPosition(false);
        map.a((h)null);
    }

    /**
     * Chooses the camera update from the marker fields and applies it once the map view has been
     * laid out. With neither a list nor a selection it returns early.
     */
    final void resetMapPosition(boolean animate) {
        n mapFragment = (n)getChildFragmentManager().
                a("map");
        if (mapFragment == null) {
            return;
        }
        c_2 map = mapFragment.c();
        if (map == null) {
            Log.e(TAG, "Can not reset null map.");
            return;
        }
        if (mapMarkers == null && selectionMarker == null) {
            return;
        }
        a_2 update;
        // A single target means exactly one list marker and no selection, or a selection and no
        // list; everything else takes this branch. For example, three list markers plus a
        // selection fit the bounds, and so does an empty list with a selection, while no list with
        // a selection zooms on the selection.
        if ((mapMarkers == null || mapMarkers.size() != 1 || selectionMarker != null) && (mapMarkers != null || selectionMarker == null)) {
            if (bounds != null) {
                update = b_2.a(bounds, 128);
            } else {
                update = b_2.a(new LatLng(0, 0), 1.0f);
            }
        } else {
            // A marker here always has a position, because MapMarker's constructor throws when the
            // location cannot be parsed.
            MapMarker marker = selectionMarker != null ? selectionMarker : (MapMarker)mapMarkers.get(0);
            update = b_2.a(marker.getPosition(), 15);
        }

        View v = mapFragment.getView();
        // No update is applied until the map view has a non-zero width; the compass button and
        // onCameraChange call this again later.
        if (map == null || v == null || v.getWidth() == 0) {
            Log.w(TAG, "Map has not yet been layout");
            return;
        }

        try {
            // The animate flag chooses between map.b and map.a; an IllegalStateException from
            // either is only logged.
            if (animate) {
                map.b(update);
            } else {
                map.a(update);
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "Could not move camera", e);
        }
    }

    @Override
    public void onGroupChanged(String groupUuid) {
        super.onGroupChanged(groupUuid);
        // A group change reloads the configuration, content and markers from scratch.
        loadContent();
    }

    /**
     * Builds a MapFragment for an Action through DynappBaseFragment.prepareFragment, with DETAIL
     * as its default affinity.
     */
    public static class Creator implements ViewCreator {
        @Override
        public Fragment create(Action action) {
            return DynappBaseFragment.prepareFragment(new MapFragment(), action);
        }

        @Override
        public ViewAffinity defaultAffinity() {
            return ViewAffinity.DETAIL;
        }
    }
}
