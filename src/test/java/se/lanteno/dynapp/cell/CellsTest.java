/*
 * Checks how list cells are built and kept up to date: static CellDefault cells, dynamic cells
 * built from JSON view trees, collections nested in a cell that list an item's entries, and item
 * badges. The layout test rewrites cells.json with put() before launching, opens a one-item list
 * whose entries a CollectionViewGroup shows, and compares child positions and sizes after layout.
 * Another test detaches and reattaches the collection, as recycling does, then pushes a changed
 * cells.json through GroupChangeBroadcast to check that the collection still hears events exactly
 * once and rebuilds its rows.
 */
package se.lanteno.dynapp.cell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import se.lanteno.dynapp.AppTestBase;
import se.lanteno.dynapp.cell.dynamic.collection.CollectionViewGroup;
import se.lanteno.dynapp.event.Event;
import se.lanteno.dynapp.event.EventBus;
import se.lanteno.dynapp.event.EventBusProvider;
import se.lanteno.dynapp.event.Scope;
import se.lanteno.dynapp.sync.GroupChangeBroadcast;
import se.lanteno.dynapp.host.Host;

/** Static cells, dynamic cells, collections in cells, item badges. */
public class CellsTest extends AppTestBase {

    @Test
    public void staticCellShowsTheBoundItem() throws Exception {
        host.launchApp();
        List<String> texts = openJson("{'action':'view-list','config':{'content':'items.json','layout':{'cell':'cell-default'},"
                + "'itembindings':[{'view':'title','source':'$title'},{'view':'subtitle','source':'$name'},{'view':'image','source':'$image'}]}}");
        assertTrue(texts.toString(), texts.containsAll(List.of("One", "Shop", "Two", "Cafe")));
        // Finds the first CellDefault on the screen, which is expected to hold a bound image.
        CellDefault cell = find(host.top().getWindow().getDecorView(), CellDefault.class);
        // The image binding must have produced a drawable.
        assertNotNull(((ImageView) cell.findViewWithTag("image")).getDrawable());
    }

    @Test
    public void dynamicCellIsBuiltFromItsJsonViewTree() throws Exception {
        // The plain view-list root row opens a list whose dynamic cell is a vertical tile with the
        // image first and the title after it.
        open("view-list");
        View title = host.top().getWindow().getDecorView().findViewWithTag("title");
        // The title's parent is the tile, and the tile's first child is the image.
        LinearLayout tile = (LinearLayout) title.getParent();
        assertEquals(LinearLayout.VERTICAL, tile.getOrientation());
        assertNotNull(((ImageView) tile.getChildAt(0)).getDrawable());
        List<String> texts = Host.texts(host.top().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("One", "Two")));
    }

    @Test
    public void collectionInACellListsTheNestedItemsAndRunsTheirDetailAction() throws Exception {
        host.launchApp();
        List<String> texts = openJson("{'action':'view-list','content':[{'title':'Fruit','entries':[{'title':'Apple'},{'title':'Pear'}]}],"
                + "'config':{'layout':{'cell':'group'},'itembindings':[{'view':'title','source':'$title'},{'view':'entries','source':{'type':'lookup','value':'entries',"
                + "'config':'{\"layout\":{\"cell\":\"row\"},\"itembindings\":[{\"view\":\"title\",\"source\":\"$title\"}],\"detailaction\":\"toast\",\"detailparameter\":\"$title\"}'}}]}}");
        assertTrue(texts.toString(), texts.containsAll(List.of("Fruit", "Apple", "Pear")));
        // Tapping a nested row runs the inner detailaction, with $title resolved against that
        // entry.
        host.click("Pear");
        assertEquals("Pear", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void collectionWrapsItsRowsAndKeepsToItsGivenSize() throws Exception {
        // Row fills the width; box is a fixed 50 by 100. Flow lays its cells out horizontally in
        // two rows, stack vertically in two rows, and low has a fixed height of 30.
        put("cells.json", "{'cells':{'row':{'type':'text','name':'title','width':'fill','height':'wrap'},'box':{'type':'text','name':'title','width':50,'height':100},"
                + "'flow':" + holder("'orientation':'horizontal','layout':{'rows':2},'width':'fill','height':'wrap'") + ","
                + "'stack':" + holder("'orientation':'vertical','layout':{'rows':2},'width':'fill','height':'wrap'") + ","
                + "'low':" + holder("'orientation':'vertical','width':'fill','height':30") + "}}");
        // Launched only after put, so the rewritten cells.json is the one the app reads.
        host.launchApp();
        // Two rows: a cell wider than what is left of the first row goes on the second.
        CollectionViewGroup flow = collection("flow", "row");
        // A fill-width row leaves no space beside the first, so the second row starts at x 0.
        assertEquals(0, flow.getChildAt(1).getLeft());
        assertTrue(flow.getChildAt(1).getTop() > flow.getChildAt(0).getTop());
        // Vertical with two rows: the third cell follows the first on its row, with no gap.
        CollectionViewGroup stack = collection("stack", "box");
        // Cells fill the two rows first, so index 0 and 1 take the first column and index 2 starts
        // the next column, beside index 0.
        assertEquals(stack.getChildAt(0).getRight(), stack.getChildAt(2).getLeft());
        // A fixed height is kept, though the cells need more.
        CollectionViewGroup low = collection("low", "box");
        // Three boxes 100 high need far more than 30, yet the measured height must equal the
        // layout height.
        assertEquals(low.getLayoutParams().height, low.getMeasuredHeight());
    }

    @Test
    public void collectionHearsAnEventOnceAndAfterAReattachStillFollowsItsCells() throws Exception {
        host.launchApp();
        openJson("{'action':'view-list','content':[{'title':'Fruit','entries':[{'title':'Apple'}]}],"
                + "'config':{'layout':{'cell':'group'},'itembindings':[{'view':'entries','source':{'type':'lookup','value':'entries',"
                + "'config':'{\"layout\":{\"cell\":\"row\"},\"itembindings\":[{\"view\":\"title\",\"source\":\"$title\"}],"
                + "\"eventlisteners\":[{\"topic\":\"event:fruit/poke\",\"action\":\"toast\",\"parameter\":\"poked\"}]}'}}]}}");
        EventBus bus = ((EventBusProvider) host.top()).getEventBus();
        // The listener belongs to the inner row config; with one entry there is one row, so one
        // publish must give exactly one toast.
        bus.publish(new Event(Scope.APPLICATION, "event:fruit/poke", "1", false));
        assertEquals(1, ShadowToast.shownToastCount());
        // Taken out of its cell and put back, as a recycled view is.
        CollectionViewGroup collection = find(host.top().getWindow().getDecorView(), CollectionViewGroup.class);
        ViewGroup cell = (ViewGroup) collection.getParent();
        cell.removeView(collection);
        // Removing and adding the view detaches and reattaches it; the next publish must raise
        // exactly one more toast, neither lost nor doubled.
        cell.addView(collection);
        host.settle();
        bus.publish(new Event(Scope.APPLICATION, "event:fruit/poke", "2", false));
        assertEquals(2, ShadowToast.shownToastCount());
        // Kept so the row's identity can be compared after the rebuild.
        View apple = collection.getChildAt(0);
        // Rewrites the shipped cells.json with a different padding, so the broadcast reports a
        // real change.
        put("cells.json", new String(Files.readAllBytes(new File(DATA, "cells.json").toPath()), StandardCharsets.UTF_8).replace("\"padding\":12", "\"padding\":20"));
        // Names cells.json as changed, with an empty second array, which must make the collection
        // rebuild its rows.
        GroupChangeBroadcast.broadcast(app, new String[] { "cells.json" }, new String[0]);
        host.settle();
        // A new view object shows the row was created again, and its text shows it was bound
        // again.
        assertNotSame(apple, collection.getChildAt(0));
        assertEquals("Apple", ((TextView) collection.getChildAt(0)).getText().toString());
    }

    /** A cell holding only a collection of the item's entries, with the given attributes. */
    private static String holder(String attributes) {
        // Uses single-quoted keys like the callers' JSON; the given attributes are spliced into
        // the collection entry.
        return "{'type':'linear','orientation':'vertical','width':'fill','height':'wrap','subviews':[{'type':'collection','name':'entries'," + attributes + "}]}";
    }

    /** Opens a list of one item, in the outer cell, whose three entries the collection shows in the inner cell. */
    private CollectionViewGroup collection(String outer, String inner) throws Exception {
        // The three entries Apple, Pear and Plum give enough cells to force wrapping in flow and
        // stack and to overflow low's fixed height.
        openJson("{'action':'view-list','content':[{'title':'Fruit','entries':[{'title':'Apple'},{'title':'Pear'},{'title':'Plum'}]}],"
                + "'config':{'layout':{'cell':'" + outer + "'},'itembindings':[{'view':'entries','source':{'type':'lookup','value':'entries',"
                + "'config':'{\"layout\":{\"cell\":\"" + inner + "\"},\"itembindings\":[{\"view\":\"title\",\"source\":\"$title\"}]}'}}]}}");
        // Returns the first CollectionViewGroup found, the one in the list's only cell.
        return find(host.top().getWindow().getDecorView(), CollectionViewGroup.class);
    }

    @Test
    public void itemBadgeShowsACountAboveZero() throws Exception {
        host.launchApp();
        List<String> texts = openJson("{'action':'view-list','content':[{'title':'One','n':'3'},{'title':'Two','n':'0'}],"
                + "'config':{'layout':{'cell':'row'},'itembindings':[{'view':'title','source':'$title'}],'itembadge':{'type':'count','value':'$n'}}}");
        // From One onward the texts must be One, 3, Two: the badge follows its own title, and item
        // Two shows none for 0.
        assertEquals(List.of("One", "3", "Two"), texts.subList(texts.indexOf("One"), texts.size()));
        assertFalse(texts.contains("0"));
    }
}
