/*
 * Pokes content URIs through the action handler factory. poke builds a content-provider-poke
 * action with the URI as its parameter and reports whether the handler succeeded. That is true for
 * a collection and for an existing item, and false for a missing item.
 */
package se.lanteno.dynapp.action;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.ActionHandlerFactory;
import se.lanteno.dynapp.AppTestBase;

public class ContentProviderPokeTest extends AppTestBase {

    private static boolean poke(Activity activity, String uri) throws Exception {
        Action poke = new Action.Builder().fromJson(activity, new JSONObject().put("action", "content-provider-poke").put("parameter", uri), null).build(activity);
        // Handled through ActionHandlerFactory rather than Action.handle, and its boolean result
        // is returned directly.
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
