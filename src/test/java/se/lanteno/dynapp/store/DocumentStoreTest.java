package se.lanteno.dynapp.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import se.lanteno.dynapp.AppTestBase;
import se.lanteno.dynapp.content.ContentProviderFactory;
import se.lanteno.dynapp.host.Host;
import se.lanteno.dynapp.server.ContentServer;

public class DocumentStoreTest extends AppTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File data;
    private File home;

    /**
     * Serves copies of the bundled data items and of the server's home (its document stores). The app starts
     * anew: no store is kept open from an earlier test's app.
     */
    @Override
    protected ContentServer serve() throws Exception {
        data = copyData(folder.newFolder("data"));
        // The server home is copied as well, because the tests write documents into its stores.
        home = copy(new File("stubs/server/home"), folder.newFolder("home"));
        return new ContentServer(18080, data, home).start();
    }

    private static File copy(File from, File to) throws Exception {
        // Files.walk visits each directory before its contents, so directories exist before their
        // files are copied. The root maps to the target folder, which already exists, so the
        // exists check skips it.
        for (Path path : (Iterable<Path>) Files.walk(from.toPath())::iterator) {
            File target = new File(to, from.toPath().relativize(path).toString());
            if (!target.exists()) {
                Files.copy(path, target.toPath());
            }
        }
        return to;
    }

    private void write(File dir, String name, String text) throws Exception {
        Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private void article(String id, String title) throws Exception {
        // The file name without .json becomes the document id, as the fetch of a3 below shows.
        write(home, "stores/news/" + id + ".json", "{\"doc_type\":\"article\",\"doc_lastmodified\":\"2024-05-02\",\"title\":\"" + title + "\"}");
    }

    private static JSONObject content(String uri) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Uses the application context, so queries work with no screen open.
        return new JSONObject(ContentProviderFactory.createProvider(app, "store").getContent(uri).toString());
    }

    @Test
    public void storeUpdatesAreSyncedIntoTheOpenList() throws Exception {
        open("view-list (store://news)");
        Activity news = host.top();
        assertTrue(Host.texts(news.getWindow().getDecorView()).contains("Hello from the document store"));

        article("a2", "Second article");
        // After the relaunch, the list opened before shows the new article without being reopened.
        write(data, "items.json", "{\"items\":[]}");
        host.launchApp();
        List<String> texts = Host.texts(news.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Second article"));
        // Keeps the last request to stores/news. It must carry a Last-Event-ID of 1, the header
        // used to resume an event stream.
        ContentServer.Request last = null;
        for (ContentServer.Request request : server.received) {
            last = request.path.equals("stores/news") ? request : last;
        }
        assertEquals("1", last.headers.getFirst("Last-Event-ID"));
    }

    @Test
    public void storeQueriesSearchSortPageAndFetchOne() throws Exception {
        article("a2", "Beta article");
        article("a3", "Alpha article");
        article("a4", "Gamma article");
        host.launchApp();
        // Searching title for ARTICLE matches all three titles regardless of case, so total is 3.
        // Ordering by title descending gives Gamma, Beta, Alpha, and offset 1 with limit 1 leaves
        // Beta, so count is 1.
        JSONObject page = content("store://news/article?search=title&pattern=ARTICLE&orderby=title&order=desc&limit=1&offset=1");
        assertEquals("Beta article", page.getJSONArray("items").getJSONObject(0).getString("title"));
        assertEquals(1, page.getInt("count"));
        assertEquals(3, page.getInt("total"));
        assertEquals("Alpha article", content("store://news/article/a3").getString("title"));
        // The bare store URI lists items that have a name field, and the first one is article.
        assertEquals("article", content("store://news").getJSONArray("items").getJSONObject(0).getString("name"));
    }

    @Test
    public void storeCatalogueNamesEachStoresLanguage() throws Exception {
        // The catalogue names two stores, and only nyheter sets a locale, sv.
        write(data, "stores.json", "{\"stores\":[{\"name\":\"news\",\"url\":\"http://127.0.0.1:18080/stores/news\"},"
                + "{\"name\":\"nyheter\",\"url\":\"http://127.0.0.1:18080/stores/nyheter\",\"locale\":\"sv\"}]}");
        host.launchApp();
        assertEquals(2, content("store://meta").getJSONArray("stores").length());
        JSONObject store = content("store://meta/nyheter").getJSONArray("stores").getJSONObject(0);
        assertEquals("Svenska", store.getString("language"));
    }
}
