/*
 * Opens view-tabs and checks how menu.json is split up: items whose action opens a view become
 * tabs in the page indicator and the ViewPager, and other handled items become options-menu
 * entries. The second test writes its own signed menu.json into the local cache. Items with
 * unknown actions or views then appear nowhere, and the remaining menu entry is run through the
 * menu.
 */
package se.lanteno.dynapp.view.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.Toolbar;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import se.lanteno.dynapp.AppTestBase;
import se.lanteno.dynapp.Bootstrap;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.host.Host;
import se.lanteno.dynapp.local.LocalCache;
import se.lanteno.dynapp.signature.SignatureStore;

/** view-tabs: the view items of menu.json as tabs, the other items in the options menu. */
public class TabsViewTest extends AppTestBase {

    @Test
    public void viewItemsBecomeTabsAndOtherItemsMenuEntries() throws Exception {
        open("view-tabs");
        // The page indicator's visible texts are the tab titles, in menu order.
        assertEquals(Arrays.asList("Items", "Page"), Host.texts(host.top().findViewById(R.id.pageIndicator)));
        ViewPager pager = (ViewPager) host.top().findViewById(R.id.viewPager);
        assertTrue(Host.texts(pager).toString(), Host.texts(pager).containsAll(Arrays.asList("One", "Two")));
        Menu menu = find(host.top().getWindow().getDecorView(), Toolbar.class).getMenu();
        // Only the toast item "Hello" is left for the toolbar's options menu.
        assertEquals(1, menu.size());
        assertEquals("Hello", menu.getItem(0).getTitle().toString());
        host.click("Page");
        // Clicking the "Page" title moves the pager to index 1.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void itemsWithoutAHandledActionAreLeftOutAndAMenuEntryRunsItsAction() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Bootstraps the app, then stores a replacement menu.json locally with a signature made by
        // the test server, so the signature store holds a signature for it as if it had been
        // synced.
        Bootstrap.bootstrap(app);
        byte[] menu = ("[{\"title\":\"Items\",\"action\":\"view-list\",\"parameter\":\"config-items.json\"},"
                + "{\"title\":\"Nothing\",\"action\":\"no-such-action\"},{\"title\":\"Nowhere\",\"action\":\"view-no-such-view\"},"
                + "{\"title\":\"Hello\",\"action\":\"toast\",\"parameter\":\"Hello\"}]").getBytes(StandardCharsets.UTF_8);
        LocalCache.put(app, "menu.json", new ByteArrayInputStream(menu));
        SignatureStore.getInstance(app).setSignature("menu.json", server.sign(menu));
        open("view-tabs");
        // "Nothing" (unknown action) and "Nowhere" (unknown view) are dropped, leaving a single
        // tab.
        assertEquals(Arrays.asList("Items"), Host.texts(host.top().findViewById(R.id.pageIndicator)));
        Menu options = find(host.top().getWindow().getDecorView(), Toolbar.class).getMenu();
        assertEquals(1, options.size());
        assertEquals("Hello", options.getItem(0).getTitle().toString());
        // Runs the entry by its item id, as a tap on it would, then settles so the toast shows.
        options.performIdentifierAction(options.getItem(0).getItemId(), 0);
        host.settle();
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
    }
}
