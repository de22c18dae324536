package se.lanteno.dynapp.content.local;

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
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.ContentList;
import se.lanteno.dynapp.content.ContentProviderFactory;
import se.lanteno.dynapp.content.DynappContentProvider;
import se.lanteno.dynapp.host.Host;

public class LocalStorageTest extends AppTestBase {

    @Test
    public void savedObjectsAreListedAndDeleted() throws Exception {
        open("view-list (local://note)");
        Activity notes = host.top();
        // Here the config is a file name, config-save.json, while the query test gives an inline
        // config with object and bindings.
        handle(notes, "{\"action\":\"save-object\",\"config\":\"config-save.json\",\"content\":{\"text\":\"A note\"}}");
        List<String> texts = Host.texts(notes.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("A note"));

        // After delete-object with parameter note, the text is gone from the same open list.
        handle(notes, "{\"action\":\"delete-object\",\"parameter\":\"note\"}");
        texts = Host.texts(notes.getWindow().getDecorView());
        assertFalse(texts.toString(), texts.contains("A note"));
    }

    @Test
    public void localQueriesFilterSortAndLimit() throws Exception {
        Activity root = host.launchApp();
        // Each entry splits at the space into text and color, so three notes are saved: b and a in
        // red, c in blue. The bindings copy both fields from the content through lookup sources.
        for (String note : new String[] { "b red", "a red", "c blue" }) {
            handle(root, "{\"action\":\"save-object\",\"content\":{\"text\":\"" + note.split(" ")[0] + "\",\"color\":\"" + note.split(" ")[1]
                    + "\"},\"config\":{\"object\":\"note\",\"bindings\":[{\"property\":\"text\",\"source\":{\"type\":\"lookup\",\"value\":\"text\"}},{\"property\":\"color\",\"source\":{\"type\":\"lookup\",\"value\":\"color\"}}]}}");
        }
        DynappContentProvider provider = ContentProviderFactory.createProvider(root, "local");
        // Only the two red notes pass the color filter, and sorting by text in descending order
        // puts b before a.
        ContentList red = (ContentList) provider.getContent("local://note?color=red&_sort=text&_descending=true");
        assertEquals(2, red.size());
        assertEquals("b", red.get(0).optString("text"));
        assertEquals("a", red.get(1).optString("text"));
        // With _limit=1 the result is read as one Content: after the ascending sort by text, that
        // is a.
        Content first = (Content) provider.getContent("local://note?_sort=text&_limit=1");
        assertEquals("a", first.optString("text"));
        // Each saved object carries an identifier field. Querying by the identifier of the first
        // red result fetches that one object, b.
        assertEquals("b", ((Content) provider.getContent("local://note?identifier=" + red.get(0).optString("identifier"))).optString("text"));
    }

    /**
     * Fails the test when no handler takes the action, then settles the host so that the views
     * reflect it.
     */
    private void handle(Activity activity, String action) throws Exception {
        assertTrue(action, ActionHandlerFactory.getInstance(activity).handle(activity, new Action.Builder().fromJson(activity, new JSONObject(action), null).build(activity)));
        host.settle();
    }
}
