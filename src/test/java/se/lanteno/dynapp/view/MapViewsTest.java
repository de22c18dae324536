/*
 * Opens the map views and checks their pins, camera and navigation. map() finds the map object by
 * reflection through each fragment's owner field, searching child fragment managers where needed.
 * The tests read its markers and camera position, tap an info window, and flip to the list. One
 * test also takes the screen through a background cycle, using the ActivityController that host
 * keeps.
 */
package se.lanteno.dynapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.FragmentManager;
import android.support.v4.app.Fragment;

import com.google.android.gms.maps.c_2;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.e;
import com.google.android.gms.maps.n;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import se.lanteno.dynapp.AppTestBase;
import se.lanteno.dynapp.host.Host;
import se.lanteno.dynapp.maps.R;

/** view-map, view-places, view-placedetail (on the placeholder map stand-in). */
public class MapViewsTest extends AppTestBase {

    /** The map of the first map fragment under the fragment manager. */
    private static c_2 map(FragmentManager fragments) throws Exception {
        // The owner field is not public, so it is read by reflection.
        Field owner = Fragment.Host.class.getDeclaredField("owner");
        owner.setAccessible(true);
        for (android.app.Fragment fragment : fragments.getFragments()) {
            // When owner holds an n, its c() gives the map; otherwise the fragment's children are
            // searched. The first map found is returned, or null if there is none.
            c_2 map = owner.get(fragment) instanceof n ? ((n) owner.get(fragment)).c() : map(fragment.getChildFragmentManager());
            if (map != null) {
                return map;
            }
        }
        return null;
    }

    private static void assertAt(double latitude, double longitude, LatLng position) {
        // Compares a and b with the expected pair, allowing a difference of up to 1e-4.
        assertEquals(latitude, position.a, 1e-4);
        assertEquals(longitude, position.b, 1e-4);
    }

    @Test
    public void mapPinsTheItemsAndATappedPinOpensItsDetail() throws Exception {
        open("view-map");
        c_2 map = map(host.top().getFragmentManager());
        List<e> markers = map.getMarkers();
        assertEquals(2, markers.size());
        assertEquals("Shop", markers.get(0).title);
        assertAt(59.33, 18.06, markers.get(0).c());
        assertEquals("Cafe", markers.get(1).title);
        assertAt(59.34, 18.07, markers.get(1).c());
        // The camera sits at the middle of the two pins: (59.33 + 59.34) / 2 = 59.335 and (18.06 +
        // 18.07) / 2 = 18.065.
        assertAt(59.335, 18.065, map.getCameraPosition().target);

        Activity mapActivity = host.top();
        // Tapping the second pin's info window must open a new activity that shows that item.
        map.clickInfoWindow(markers.get(1));
        host.settle();
        assertTrue(host.top() != mapActivity);
        assertTrue(texts().toString(), texts().contains("Cafe"));
        assertAt(59.34, 18.07, map(host.top().getFragmentManager()).getMarkers().get(0).c());
    }

    @Test
    public void placesShowTheMapAndFlipToTheList() throws Exception {
        open("view-places");
        assertEquals(2, map(host.top().getFragmentManager()).getMarkers().size());
        assertFalse(texts().toString(), texts().contains("Shop"));
        shadowOf(host.top()).clickMenuItem(R.id.flip);
        host.settle();
        assertTrue(texts().toString(), texts().containsAll(List.of("Shop", "Cafe")));
    }

    @Test
    public void placeDetailPinsThePlaceAndListsItsValues() throws Exception {
        open("view-placedetail");
        c_2 map = map(host.top().getFragmentManager());
        assertEquals(1, map.getMarkers().size());
        assertAt(59.33, 18.06, map.getMarkers().get(0).c());
        assertAt(59.33, 18.06, map.getCameraPosition().target);
        // The zoom must be exactly 15.
        assertEquals(15, map.getCameraPosition().zoom, 0);
        assertTrue(texts().toString(), texts().contains("Shop"));
    }

    @Test
    public void selectionPinStaysWhenTheMapIsShownAgain() throws Exception {
        // Both itembindings and bindings pin $pos, and three markers are expected once One is
        // tapped.
        put("config-selection.json", "{\"content\":\"items.json\",\"itembindings\":[{\"view\":\"pinlocation\",\"source\":\"$pos\"}],"
                + "\"bindings\":[{\"view\":\"pinlocation\",\"source\":\"$pos\"}]}");
        host.launchApp();
        openJson("{\"action\":\"view-list\",\"config\":{\"content\":\"items.json\",\"layout\":{\"cell\":\"row\"},"
                + "\"itembindings\":[{\"view\":\"title\",\"source\":\"$title\"}],"
                + "\"detailaction\":\"view-map\",\"detailparameter\":\"config-selection.json\"}}");
        host.click("One");
        assertEquals(3, map(host.top().getFragmentManager()).getMarkers().size());
        // The map's screen goes to the background and comes back.
        Field controllers = Host.class.getDeclaredField("controllers");
        controllers.setAccessible(true);
        ActivityController<?> screen = (ActivityController<?>) ((Map<?, ?>) controllers.get(host)).get(host.top());
        // This is the order Android uses when a stopped activity comes back.
        screen.pause().stop().restart().start().resume();
        host.settle();
        // The markers must be neither lost nor added a second time.
        assertEquals(3, map(host.top().getFragmentManager()).getMarkers().size());
    }
}
