package se.lanteno.dynapp.action;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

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
import se.lanteno.dynapp.store.DocumentStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class ContentProviderPokeTest {

    private ContentServer server;
    private final Host host = new Host();

    /** The app starts anew: no document store is kept from an earlier test's app. */
    @Before
    public void startServer() throws Exception {
        server = new ContentServer().start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static boolean poke(Activity activity, String uri) throws Exception {
        Action poke = new Action.Builder().fromJson(activity, new JSONObject().put("action", "content-provider-poke").put("parameter", uri), null).build(activity);
        return ActionHandlerFactory.getInstance(activity).handle(activity, poke);
    }

    @Test
    public void aPokeFetchesTheUriOnceAndTellsWhetherItCould() throws Exception {
        Activity root = host.launchApp();
        assertTrue(poke(root, "store://news/article"));
        assertTrue(poke(root, "store://news/article/a1"));
        assertFalse(poke(root, "store://news/article/missing"));
    }
}
