package se.lanteno.dynapp.content;

import static org.junit.Assert.assertEquals;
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
import se.lanteno.dynapp.content.store.ContentModificationStore;
import se.lanteno.dynapp.host.Host;
import se.lanteno.dynapp.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class PreprocessorContentProviderTest {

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

    private static int count(Activity activity, String items) throws Exception {
        return new JSONObject(ContentProviderFactory.createProvider(activity, "data-items-preprocessor").getContent(items).toString())
                .getJSONArray("items").length();
    }

    @Test
    public void aFilteredListKeepsTheItemsWhoseWholeValueMatches() throws Exception {
        Activity root = host.launchApp();
        Action list = new Action.Builder().fromJson(root, new JSONObject("{\"action\":\"view-list\",\"config\":{\"content\":\"items.json?match=title&matchpattern=T.*\","
                + "\"contentprovider\":\"data-items-preprocessor\",\"layout\":{\"cell\":\"row\"},\"itembindings\":[{\"view\":\"title\",\"source\":\"$title\"}]}}"), null).build(root);
        ActionHandlerFactory.getInstance(root).handle(root, list);
        host.settle();
        List<String> texts = Host.texts(host.top().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Two"));
        assertFalse(texts.contains("One"));

        assertEquals(0, count(root, "items.json?match=title&matchpattern=T"));
        assertEquals(2, count(root, "items.json?match=name&matchpattern=Shop|Cafe"));
        ContentModificationStore.getInstance().update("items.json", "1", "title", "Tea");
        assertEquals(2, count(root, "items.json?uidkey=id&match=title&matchpattern=T.*"));
        assertEquals(1, count(root, "items.json?match=title&matchpattern=T.*"));
    }
}
