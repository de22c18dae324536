/*
 * Checks the provider registered as data-items-preprocessor, which reads items.json and filters
 * its items through query parameters: match names a field and matchpattern gives a pattern that
 * must cover that field's whole value. One test shows a filtered list on screen and then counts
 * items through the provider directly, including after a local edit recorded in
 * ContentModificationStore. The other test shows that a uidkey the items lack does not hide them.
 */
package se.lanteno.dynapp.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.ActionHandlerFactory;
import se.lanteno.dynapp.AppTestBase;
import se.lanteno.dynapp.content.store.ContentModificationStore;
import se.lanteno.dynapp.host.Host;

public class PreprocessorContentProviderTest extends AppTestBase {

    /**
     * Builds a new provider on each call and reparses the string form of its content as JSON, so
     * the count is the length of the serialized items array whatever type getContent returns.
     */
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

        // The bare pattern T gives zero even though Two starts with T, which shows that the
        // pattern must span the whole value and not just a prefix.
        assertEquals(0, count(root, "items.json?match=title&matchpattern=T"));
        // Alternation works inside the pattern: two items have a name of Shop or Cafe.
        assertEquals(2, count(root, "items.json?match=name&matchpattern=Shop|Cafe"));
        // Item 1's title is edited to Tea. A query with uidkey=id sees the edit, so two titles
        // match T.*. The same query without uidkey still counts one, so edits are applied only
        // when a uidkey lets items be keyed.
        ContentModificationStore.getInstance().update("items.json", "1", "title", "Tea");
        assertEquals(2, count(root, "items.json?uidkey=id&match=title&matchpattern=T.*"));
        assertEquals(1, count(root, "items.json?match=title&matchpattern=T.*"));
    }

    @Test
    public void aListWhoseItemsLackTheUidKeyStillShowsItsItems() throws Exception {
        host.launchApp();
        // uidkey names a field the items do not have, yet both titles are still listed.
        List<String> texts = openJson("{\"action\":\"view-list\",\"config\":{\"content\":\"items.json?uidkey=uid\","
                + "\"contentprovider\":\"data-items-preprocessor\",\"layout\":{\"cell\":\"row\"},\"itembindings\":[{\"view\":\"title\",\"source\":\"$title\"}]}}");
        assertTrue(texts.toString(), texts.containsAll(List.of("One", "Two")));
    }
}
