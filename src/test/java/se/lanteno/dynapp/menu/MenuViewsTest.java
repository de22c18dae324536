package se.lanteno.dynapp.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.host.Host;
import se.lanteno.dynapp.server.ContentServer;

/** J72 view-menu, J73 view-menugrid: the menu items of menu.json, each running its action on a tap. */
@RunWith(RobolectricTestRunner.class)
public class MenuViewsTest {

    private ContentServer server;
    private final Host host = new Host();

    @Before
    public void startServer() throws Exception {
        server = new ContentServer().start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void listMenuShowsItsItemsAndATapRunsTheAction() throws Exception {
        host.launchApp();
        host.click("view-menu");
        List<String> texts = Host.texts(host.top().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Items", "Page", "Hello")));
        assertTrue(host.top().findViewById(R.id.content).findViewById(R.id.title).getParent().getParent() instanceof ListView);
        host.click("Hello");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gridMenuShowsItsItemsAndATapOpensTheView() throws Exception {
        host.launchApp();
        host.click("view-menugrid");
        List<String> texts = Host.texts(host.top().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Items", "Page", "Hello")));
        assertTrue(host.top().findViewById(R.id.content).findViewById(R.id.title).getParent().getParent() instanceof GridView);
        host.click("Items");
        texts = Host.texts(host.top().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Items", "One", "Two")));
    }
}
