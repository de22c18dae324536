/*
 * Opens view-menu and view-menugrid over the same menu items. Both must show the titles Items,
 * Page and Hello. The list form must hold its cells in a ListView and the grid form in a GridView.
 * Tapping an item must run that item's action.
 */
package se.lanteno.dynapp.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import se.lanteno.dynapp.AppTestBase;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.host.Host;

/** view-menu, view-menugrid: the menu items of menu.json, each running its action on a tap. */
public class MenuViewsTest extends AppTestBase {

    @Test
    public void listMenuShowsItsItemsAndATapRunsTheAction() throws Exception {
        open("view-menu");
        List<String> texts = Host.texts(host.top().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Items", "Page", "Hello")));
        // The first title view's grandparent must be a ListView, with each cell sitting directly
        // inside it.
        assertTrue(host.top().findViewById(R.id.content).findViewById(R.id.title).getParent().getParent() instanceof ListView);
        // Hello's action shows a toast with that same text.
        host.click("Hello");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gridMenuShowsItsItemsAndATapOpensTheView() throws Exception {
        open("view-menugrid");
        List<String> texts = Host.texts(host.top().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Items", "Page", "Hello")));
        assertTrue(host.top().findViewById(R.id.content).findViewById(R.id.title).getParent().getParent() instanceof GridView);
        // Tapping Items opens a list view whose rows One and Two appear under the Items title.
        host.click("Items");
        texts = Host.texts(host.top().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Items", "One", "Two")));
    }
}
