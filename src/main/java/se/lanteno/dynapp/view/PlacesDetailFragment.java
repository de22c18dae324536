/*
 * Shows one content item as a detail page: a map centred on the item's location with a pin, above
 * a list of the item's other bound fields. onCreate takes the fragment's content object, or else
 * the action's selection, and builds a ContentBinder from the configuration's "bindings". It reads
 * the pin location and pin icon from that binder, then removes both bindings so the list does not
 * show them. onCreateView adds the map child fragment under the tag "mapFragment" and binds the
 * list. onStart finds that fragment by tag and adds the marker, with an icon loaded through
 * DataProvider when one is available.
 */
package se.lanteno.dynapp.view;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.c_2;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.b_2;
import com.google.android.gms.maps.n;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.BindingAdapter;
import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.ViewCreator;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.maps.R;

public class PlacesDetailFragment extends DynappBaseFragment {
	private static final String TAG = PlacesDetailFragment.class
			.getSimpleName();
	private Content item = null;
	/**
	 * Stays null when there is no item or the position does not parse; the camera position and the
	 * marker are then skipped.
	 */
	private LatLng coordinate = null;
	private String mapPinIcon = null;
	private ContentBinder binder = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		item = getContentObject();
		if (item == null) {
			item = getDynappAction().getSelectionAsContent();
		}

		// If "bindings" is missing or invalid, binder stays null and the list gets no adapter. If
		// only the position fails with IllegalArgumentException, the binder is already built and
		// stripped, so the list still shows and only the map pin is lost.
		if (item != null && getConfiguration() != null) {
			try {
				binder = new ContentBinder(getConfiguration().getJSONArray(
						"bindings"));
				String pos = binder.valueForView(getActivity(), "mappinlocation", item);
				mapPinIcon = binder.valueForView(getActivity(), "mappinicon", item);
				// The two bindings are removed only after their values have been read, since
				// valueForView needs them.
				binder.removeBinding("mappinicon");
				binder.removeBinding("mappinlocation");
				coordinate = MapMarker.parseLatLng(pos);
			} catch (JSONException e) {
				Log.e(TAG, "Could not parse content", e);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "Could not parse position", e);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container,
				savedInstanceState);
		View contentView = inflater.inflate(R.layout.placedetail,
				(ViewGroup) rootView.findViewById(R.id.content), true);

		GoogleMapOptions mapOptions = new GoogleMapOptions();
		mapOptions.d(false);
		mapOptions.f(false);
		mapOptions.c(true);
		mapOptions.h(false);
		mapOptions.e(false);
		if (coordinate != null) {
			mapOptions.a(CameraPosition.a(coordinate, 15));
		}
		// The tag lookup lets a recreated view reuse the map fragment that the child
		// FragmentManager restored, instead of adding a second one.
		if (getChildFragmentManager().findFragmentByTag("mapFragment") == null) {
			n googleMapFragment = n
					.a(mapOptions);
			getChildFragmentManager().beginTransaction().add(R.id.mapContainer, googleMapFragment, "mapFragment").commit();
		}

		ListView list = (ListView) contentView.findViewById(android.R.id.list); 
		
		// Without a binder the ListView is left with no adapter and shows nothing.
		if (binder != null) {
			BindingAdapter adapter = new BindingAdapter(getActivity(), binder,
	                item);
	        list.setOnItemClickListener(adapter);
	        list.setAdapter(adapter);
		}
        
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Add coordinate to map
        n mapFragmemnt =
                (n) getChildFragmentManager().findFragmentByTag("mapFragment");
        // The marker code runs only when the tagged fragment exists and the object it returns is
        // non-null.
        if (mapFragmemnt != null) {
            c_2 map = mapFragmemnt.c();
            if (map != null) {
                map.b();

                // DataProvider is created only when there is a coordinate to mark.
                if (coordinate != null) {
                    DataProvider dataProvider = new DataProvider(getActivity());
                    MarkerOptions mapPin = new MarkerOptions();
                    mapPin.a(coordinate);

                    // Load map pin icon
                    if (mapPinIcon != null && dataProvider.available(mapPinIcon)) {
                        // If reading the icon throws IOException, the error is logged and the
                        // marker is still added without the custom icon.
                        try {
                            InputStream iconStream = dataProvider.getInputStream(mapPinIcon);
                            try {
                                mapPin.a(b_2.a(BitmapFactory.decodeStream(iconStream)));
                            } finally {
                                // The finally block closes the stream even when decoding throws.
                                iconStream.close();
                            }
                        } catch (IOException e) {
                            Log.e(TAG, "Failed to load icon " + mapPinIcon, e);
                        }
                    }

                    // Add marker to map
                    map.a(mapPin);
                }

            }
        }
    }

	public static class Creator implements ViewCreator {
		@Override
		public PlacesDetailFragment create(Action action) {
			return (PlacesDetailFragment) PlacesDetailFragment.prepareFragment(
					new PlacesDetailFragment(), action);
		}

		@Override
		public ViewAffinity defaultAffinity() {
			return ViewAffinity.DETAIL;
		}
	}

}
