/*
 * Checks that handled actions are recorded and posted to the content server's statistics path.
 * Each report is a JSON object with a platform and a list of actions, and each action has a name,
 * an optional parameter and a UTC timestamp. serve is overridden so that each test gets its own
 * copy of the data items, which the test edits before relaunching.
 */
package se.lanteno.dynapp.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.lanteno.dynapp.AppTestBase;
import se.lanteno.dynapp.server.ContentServer;

public class StatsRegisterTest extends AppTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File data;

    /**
     * Serves a copy of the bundled data items that the test changes. The app starts anew: no statistics
     * register is kept from an earlier test's app.
     */
    @Override
    protected ContentServer serve() throws Exception {
        // copyData fills a new temporary folder, so edits to items.json stay within this test.
        data = copyData(folder.newFolder("data"));
        return new ContentServer(18080, data, new File("stubs/server/home")).start();
    }

    /**
     * Collects every POST to statistics in the order received and parses each body as JSON.
     */
    private List<JSONObject> posted() throws Exception {
        List<JSONObject> posted = new ArrayList<JSONObject>();
        for (ContentServer.Request request : server.received) {
            if (request.path.equals("statistics") && request.method.equals("POST")) {
                posted.add(new JSONObject(request.body()));
            }
        }
        return posted;
    }

    @Test
    public void handledActionsAreUploadedAfterTheNextSyncOnce() throws Exception {
        open("view-list");
        // items.json is changed before the relaunch, and the report examined is the last one
        // posted.
        Files.write(new File(data, "items.json").toPath(), "{\"items\":[]}".getBytes("UTF-8"));
        host.launchApp();
        List<JSONObject> posted = posted();
        JSONObject report = posted.get(posted.size() - 1);
        assertEquals("android", report.getString("platform"));
        JSONArray actions = report.getJSONArray("actions");
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < actions.length(); i++) {
            names.add(actions.getJSONObject(i).getString("action") + " " + actions.getJSONObject(i).optString("parameter"));
        }
        // The view-list opened earlier is reported with its parameter config-items.json.
        assertTrue(names.toString(), names.contains("view-list config-items.json"));
        // what the first sync uploaded was dropped: one start in each report
        assertEquals(names.toString(), 1, names.stream().filter(name -> name.startsWith("app-start")).count());
        // A timestamp such as 2000-01-31T09:05:07+0000 passes this check: whole seconds and a zero
        // UTC offset.
        assertTrue(actions.getJSONObject(0).getString("timestamp").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\+0000"));
    }
}
