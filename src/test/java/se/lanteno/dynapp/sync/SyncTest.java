/*
 * Checks that data items changed on a local ContentServer reach the app. Each test serves its own
 * copy of the bundled data from a temporary folder. It edits those files with change() or
 * Files.write, then launches the app again through host so that a sync fetches the edits. Results
 * are read from the shown texts, the local manifest, the notification manager, the server's
 * request log, or the code that report() receives.
 */
package se.lanteno.dynapp.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.ActionHandlerFactory;
import se.lanteno.dynapp.AppTestBase;
import se.lanteno.dynapp.DataChangeListener;
import se.lanteno.dynapp.host.Host;
import se.lanteno.dynapp.local.LocalCache;
import se.lanteno.dynapp.server.ContentServer;

public class SyncTest extends AppTestBase {

    /**
     * A fresh folder for each test, removed afterwards, so one test's edits never reach another;
     * serve() copies the bundled data into it, and only that copy is edited.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File data;

    /** Serves a copy of the bundled data items that a test may change. */
    @Override
    protected ContentServer serve() throws Exception {
        data = copyData(folder.newFolder("data"));
        return new ContentServer(18080, data, new File("stubs/server/home")).start();
    }

    /**
     * Replaces every occurrence of from with to in a served file, read and written as UTF-8; if
     * from is absent the file is written back unchanged and a later assertion is what fails.
     */
    private void change(String name, String from, String to) throws Exception {
        File file = new File(data, name);
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        Files.write(file.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void aFileChangedOnTheServerIsSyncedAndShown() throws Exception {
        host.launchApp();
        assertFalse(texts().contains("Fresh from the server"));
        change("index.json", "{\"action\":\"view-menu\"", "{\"title\":\"Fresh from the server\",\"action\":\"view-menu\"");
        host.launchApp();
        assertTrue(texts().toString(), texts().contains("Fresh from the server"));
    }

    @Test
    public void noProgressNotificationStaysAfterASyncOfEmptyFiles() throws Exception {
        // A zero-byte file is served before the first launch, so that launch's sync has to handle
        // an empty file.
        Files.write(new File(data, "empty.txt").toPath(), new byte[0]);
        host.launchApp();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    @Test
    public void aTamperedFileIsRefusedAndFetchedAgain() throws Exception {
        host.launchApp();
        byte[] signed = Files.readAllBytes(new File(data, "index.json").toPath());
        // The bytes synced by the first launch are put under index.json in server.signedAs before
        // the served file is edited, so what is served next no longer matches them.
        server.signedAs.put("index.json", signed);
        change("index.json", "{\"action\":\"view-menu\"", "{\"title\":\"Forged\",\"action\":\"view-menu\"");
        host.launchApp();
        assertFalse(texts().toString(), texts().contains("Forged"));
        assertEquals("", LocalCache.openManifest(RuntimeEnvironment.getApplication()).getEtag("index.json"));
        // Marked for re-download: the next sync fetches the good file again and the next start shows it.
        Files.write(new File(data, "index.json").toPath(), signed);
        host.launchApp();
        host.launchApp();
        assertTrue(texts().toString(), texts().contains("view-menu"));
    }

    @Test
    public void refreshDataItemsFetchesAllOrOneItemIntoTheOpenView() throws Exception {
        host.launchApp();
        // Titles every content-provider-poke entry; the refresh button must bring the title into
        // the open view without a new launch.
        change("index.json", "{\"action\":\"content-provider-poke\"", "{\"title\":\"All refreshed\",\"action\":\"content-provider-poke\"");
        host.click("refresh-data-items");
        assertTrue(texts().toString(), texts().contains("All refreshed"));

        change("index.json", "All refreshed", "One refreshed");
        handle("{\"action\":\"refresh-data-items\",\"parameter\":{\"data-item\":\"index.json\"}}");
        assertTrue(texts().toString(), texts().contains("One refreshed"));
        // The last request the server got must be for index.json alone, not for every item.
        assertEquals("data/index.json", server.received.get(server.received.size() - 1).path);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void syncReportTellsUpToDateUnchangedOrOutOfDate() throws Exception {
        // Right after a launch's sync the report is 0; a changed ring.caf gives 1, and with
        // index.json changed as well the expected code is -1.
        host.launchApp();
        assertEquals(0, report());
        Files.write(new File(data, "ring.caf").toPath(), new byte[] { 1 });
        assertEquals(1, report());
        change("index.json", "view-menu", "view-menu2");
        assertEquals(-1, report());
    }

    @Test
    public void anOpenViewRereadsItsConfigurationWhenASyncChangesIt() throws Exception {
        // The activity from the first launch is kept, and its window, not the new top's, must show
        // the renamed title once the second launch has synced.
        Activity open = host.launchApp();
        change("config-index.json", "\"title\":\"Dynapp\"", "\"title\":\"Renamed\"");
        host.launchApp();
        List<String> texts = Host.texts(open.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Renamed"));
    }

    /**
     * Builds an Action from the JSON against the top activity, hands it to that activity's
     * ActionHandlerFactory, then settles so the work it posts is done before the caller asserts.
     */
    private void handle(String action) throws Exception {
        Activity top = host.top();
        ActionHandlerFactory.getInstance(top).handle(top, new Action.Builder().fromJson(top, new JSONObject(action), null).build(top));
        host.settle();
    }

    /**
     * Starts SyncService with a report request and a ChangeReceiver, and returns the result its
     * listener got. The one-element array lets the anonymous listener write back; its start value
     * 2 is returned if no callback arrives before settle ends, and it matches none of the expected
     * codes 0, 1 or -1.
     */
    private int report() throws Exception {
        final int[] code = { 2 };
        Application app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(app, SyncService.class).putExtra("report", "sync")
                .putExtra("dynapp.changereceiver", new ChangeReceiver(new Handler(), new DataChangeListener() {
                    @Override
                    public void refresh(int result, String item) {
                        code[0] = result;
                    }
                })));
        host.settle();
        return code[0];
    }
}
