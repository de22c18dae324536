/*
 * Shows local edits laid over a list built from items.json, made through update-local-content and
 * removed through delete-local-content. The handle helper builds each action on the top activity,
 * requires that it was handled, and settles the host before the visible texts are checked.
 */
package se.lanteno.dynapp.content.store;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.ActionHandlerFactory;
import se.lanteno.dynapp.AppTestBase;

public class ContentModificationStoreTest extends AppTestBase {

    private void handle(String action) throws Exception {
        Activity top = host.top();
        assertTrue(action, ActionHandlerFactory.getInstance(top).handle(top, new Action.Builder().fromJson(top, new JSONObject(action), null).build(top)));
        host.settle();
    }

    @Test
    public void localEditsOverlayTheItemsUntilDeleted() throws Exception {
        host.launchApp();
        // uidkey=id lets the provider tie each local edit to an item through its id field.
        handle("{\"action\":\"view-list\",\"config\":{\"content\":\"items.json?uidkey=id\",\"contentprovider\":\"data-items-preprocessor\","
                + "\"layout\":{\"cell\":\"row\"},\"itembindings\":[{\"view\":\"title\",\"source\":\"$title\"}]}}");
        assertTrue(texts().toString(), texts().contains("One"));

        // The edit of item 1's title replaces One in the open list, and the other item, Two, is
        // left as it was.
        handle("{\"action\":\"update-local-content\",\"parameter\":{\"content\":\"items.json\",\"uid\":\"1\",\"key\":\"title\",\"value\":\"Edited\"}}");
        assertTrue(texts().toString(), texts().contains("Edited"));
        assertFalse(texts().contains("One"));
        assertTrue(texts().contains("Two"));

        // Deleting the local content for items.json drops the edit, so the original title One
        // comes back.
        handle("{\"action\":\"delete-local-content\",\"parameter\":\"items.json\"}");
        assertTrue(texts().toString(), texts().contains("One"));
        assertFalse(texts().contains("Edited"));
    }
}
