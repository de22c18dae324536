package se.lanteno.dynapp.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.lanteno.dynapp.host.Host;
import se.lanteno.dynapp.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class StatsRegisterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File data;
    private ContentServer server;
    private final Host host = new Host();

    /**
     * Serves a copy of the bundled data items that the test changes. The app starts anew: no statistics
     * register is kept from an earlier test's app.
     */
    @Before
    public void startServer() throws Exception {
        data = folder.newFolder("data");
        for (File file : new File("src/main/assets/dynapp/data").listFiles()) {
            Files.copy(file.toPath(), new File(data, file.getName()).toPath());
        }
        server = new ContentServer(18080, data, new File("stubs/server/home")).start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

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
        host.launchApp();
        host.click("view-list");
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
        assertTrue(names.toString(), names.contains("view-list config-items.json"));
        // what the first sync uploaded was dropped: one start in each report
        assertEquals(names.toString(), 1, names.stream().filter(name -> name.startsWith("app-start")).count());
        assertTrue(actions.getJSONObject(0).getString("timestamp").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\+0000"));
    }
}
