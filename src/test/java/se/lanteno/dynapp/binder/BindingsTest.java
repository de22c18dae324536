/*
 * Opens view-list screens from inline JSON and checks how item bindings fill cell views: a lookup
 * with an operation, switch and format sources, requirevalues hiding a view, a tap action, and map
 * cells placed from a $pos value. The map tests walk the screen's fragment tree by reflection with
 * maps(), collect the objects reached through matching fragments, and check their camera target,
 * zoom and first marker.
 */
package se.lanteno.dynapp.binder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.FragmentManager;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.gms.maps.c_2;
import com.google.android.gms.maps.n;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import se.lanteno.dynapp.AppTestBase;
import se.lanteno.dynapp.host.Host;

/** Bindings, resolvers and value operations; the position binding of the map cell. */
public class BindingsTest extends AppTestBase {

    @Test
    public void bindingsResolveTheirSourcesAndHideOrClickTheirViews() throws Exception {
        host.launchApp();
        // Each binding tests one source type: the lookup with uppercase gives SHOP, the switch
        // maps kind b to Beta, the format puts amount into "12 kr", and the last requires a field
        // the item lacks.
        List<String> texts = openJson("{'action':'view-list','content':[{'name':'shop','kind':'b','amount':'12'}],'config':{'layout':{'cell':'cell-two-column'},'itembindings':["
                + "{'view':'title','source':{'type':'lookup','value':'name','operations':[{'operation':'uppercase'}]},'action':'toast','parameter':'$name'},"
                + "{'view':'subtitle','source':{'type':'switch','value':'kind','cases':{'a':'Alpha','b':'Beta'}}},"
                + "{'view':'righttitle','source':{'type':'format','value':'#{amount} kr'}},"
                + "{'view':'rightsubtitle','source':'Hidden','requirevalues':'missing'}]}}");
        assertTrue(texts.toString(), texts.containsAll(List.of("SHOP", "Beta", "12 kr")));
        // Because requirevalues names an absent field, the view is set to GONE rather than showing
        // Hidden.
        assertEquals(View.GONE, host.top().getWindow().getDecorView().findViewWithTag("rightsubtitle").getVisibility());
        host.click("SHOP");
        // The toast parameter $name is resolved against the raw item, so it shows shop, not the
        // uppercased title.
        assertEquals("shop", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Recurses depth first through each fragment and then its child fragments, so the list follows
     * the fragment managers' order at every level.
     */
    private static void maps(FragmentManager fragments, List<c_2> maps) throws Exception {
        // Reads the non-public owner field reflectively, which is why setAccessible is called
        // first.
        Field owner = Fragment.Host.class.getDeclaredField("owner");
        owner.setAccessible(true);
        for (android.app.Fragment fragment : fragments.getFragments()) {
            // Only fragments whose owner is an n contribute, and each adds the result of its c().
            if (owner.get(fragment) instanceof n) {
                maps.add(((n) owner.get(fragment)).c());
            }
            maps(fragment.getChildFragmentManager(), maps);
        }
    }

    @Test
    public void mapCellIsCentredAndPinnedOnTheBoundLatitudeAndLongitude() throws Exception {
        host.launchApp();
        openJson("{'action':'view-list','config':{'content':'items.json','layout':{'cell':'place'},'itembindings':[{'view':'map','source':'$pos'}]}}");
        List<c_2> maps = new ArrayList<c_2>();
        maps(host.top().getFragmentManager(), maps);
        // One map is expected for each of the two items of items.json.
        assertEquals(2, maps.size());
        c_2 shop = maps.get(0);
        assertEquals(59.33, shop.getCameraPosition().target.a, 1e-4);
        assertEquals(18.06, shop.getCameraPosition().target.b, 1e-4);
        // The zoom must be exactly 17, hence the zero tolerance.
        assertEquals(17, shop.getCameraPosition().zoom, 0);
        assertEquals(59.33, shop.getMarkers().get(0).c().a, 1e-4);
        assertEquals(18.06, shop.getMarkers().get(0).c().b, 1e-4);
    }

    @Test
    public void placeWithoutAPositionIsListedBesideAPinnedOne() throws Exception {
        host.launchApp();
        // The second item has an empty pos but must still produce a map cell; only the first is
        // checked for a marker.
        openJson("{'action':'view-list','content':[{'pos':'59.33,18.06'},{'pos':''}],'config':{'layout':{'cell':'place'},'itembindings':[{'view':'map','source':'$pos'}]}}");
        List<c_2> maps = new ArrayList<c_2>();
        maps(host.top().getFragmentManager(), maps);
        assertEquals(2, maps.size());
        assertEquals(59.33, maps.get(0).getMarkers().get(0).c().a, 1e-4);
    }
}
