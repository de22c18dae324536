package se.lanteno.dynapp.content.store;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.ActionHandlerFactory;
import se.lanteno.dynapp.host.Host;
import se.lanteno.dynapp.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ContentModificationStoreTest {

    private ContentServer server;
    private final Host host = new Host();

    /** The app starts anew: no edit store is kept from an earlier test's app. */
    @Before
    public void startServer() throws Exception {
        server = new ContentServer().start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void handle(String action) throws Exception {
        Activity top = host.top();
        assertTrue(action, ActionHandlerFactory.getInstance(top).handle(top, new Action.Builder().fromJson(top, new JSONObject(action), null).build(top)));
        host.settle();
    }

    private List<String> texts() {
        return Host.texts(host.top().getWindow().getDecorView());
    }

    @Test
    public void localEditsOverlayTheItemsUntilDeleted() throws Exception {
        host.launchApp();
        handle("{\"action\":\"view-list\",\"config\":{\"content\":\"items.json?uidkey=id\",\"contentprovider\":\"data-items-preprocessor\","
                + "\"layout\":{\"cell\":\"row\"},\"itembindings\":[{\"view\":\"title\",\"source\":\"$title\"}]}}");
        assertTrue(texts().toString(), texts().contains("One"));

        handle("{\"action\":\"update-local-content\",\"parameter\":{\"content\":\"items.json\",\"uid\":\"1\",\"key\":\"title\",\"value\":\"Edited\"}}");
        assertTrue(texts().toString(), texts().contains("Edited"));
        assertFalse(texts().contains("One"));
        assertTrue(texts().contains("Two"));

        handle("{\"action\":\"delete-local-content\",\"parameter\":\"items.json\"}");
        assertTrue(texts().toString(), texts().contains("One"));
        assertFalse(texts().contains("Edited"));
    }
}
