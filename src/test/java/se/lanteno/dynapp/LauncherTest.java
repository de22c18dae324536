/*
 * Runs the app from its launcher against the local content server and checks start-up behaviour.
 * This covers the bootstrap copy, the root view, the splash, recovery from a broken root.json,
 * offered and forced upgrades, the once-per-version announcement, the tablet two-pane layout and
 * restart. Tests that need other data or upgrade files build a temporary folder and switch the
 * server to it with serve before launching.
 */
package se.lanteno.dynapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import se.lanteno.dynapp.host.Host;
import se.lanteno.dynapp.local.LocalCache;

public class LauncherTest extends AppTestBase {

    @Test
    public void bootstrapCopiesTheBundledFilesIntoTheFilesDir() throws Exception {
        host.launchApp();
        File dataDir = new File(app.getFilesDir(), "dynapp/data");
        // Every bundled asset must match its copy in the files folder byte for byte.
        for (String name : app.getAssets().list("dynapp/data")) {
            assertArrayEquals(name, IO.toByteArray(app.getAssets().open("dynapp/data/" + name)),
                    Files.readAllBytes(new File(dataDir, name).toPath()));
        }
        assertTrue(new File(dataDir, ".manifest.json").canRead());
        // the signatures came along: a bundled item reads verified
        assertTrue(new DataProvider(app).getString("index.json").contains("view-list"));
    }

    @Test
    public void launcherOpensTheRootViewFromRootJson() throws Exception {
        Activity top = host.launchApp();
        assertEquals(DynappActivity.class, top.getClass());
        List<String> texts = Host.texts(top.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("view-menu"));
        assertTrue(texts.toString(), texts.contains("view-list"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the splash image is decoded from its file
    public void splashCoversTheRootViewOnFirstStart() throws Exception {
        // put stores each item signed with the server's key, as a sync would. Here root.json gets
        // an added "splash" key that names the splash item.
        put("splash.json", "{\"order\":\"ordered\",\"content\":[\"pic.png\"],\"delay\":60}");
        put("root.json", root("\"splash\":\"splash.json\""));
        Activity top = host.launchApp();
        ViewGroup decor = (ViewGroup) top.getWindow().getDecorView();
        // The splash is expected as the topmost child of the decor view, covering the root view.
        View splash = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(splash instanceof ImageView);
        assertNotNull(((ImageView) splash).getDrawable());
    }

    @Test
    public void brokenRootJsonLeadsToForceSyncAndRelaunch() throws Exception {
        Bootstrap.bootstrap(app);
        // root.json is overwritten with truncated JSON that cannot be parsed.
        LocalCache.put(app, "root.json", new ByteArrayInputStream("{\"action\":".getBytes(StandardCharsets.UTF_8)));
        Activity top = host.launchApp();
        assertTrue(host.activities.stream().anyMatch(a -> a instanceof ForceSyncActivity));
        // the sync fetched root.json again and the app was relaunched
        assertEquals(DynappActivity.class, top.getClass());
        assertTrue(texts().toString(), texts().contains("view-list"));
    }

    @Test
    public void newerAppVersionIsOfferedAndDownloaded() throws Exception {
        // The home folder gets the signing key and an upgrade/2.0.apk, and launching then offers
        // that version. The two bytes only make the file non-empty.
        Path home = Files.createTempDirectory("home");
        Files.copy(new File("stubs/server/home/content-signer-key.pem").toPath(), home.resolve("content-signer-key.pem"));
        Files.createDirectories(home.resolve("upgrade"));
        Files.write(home.resolve("upgrade/2.0.apk"), new byte[] { 'P', 'K' });
        serve(DATA, home.toFile());
        host.launchApp();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Upgrade available", shadowOf(dialog).getTitle().toString());
        // Accepting the dialog must make the app fetch the package from the server and store it as
        // the upgrade file for version 2.0.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertTrue(server.received.stream().anyMatch(r -> r.path.equals("upgrade/2.0.apk")));
        assertTrue(Upgrade.getAppUpgradeFile(app, "2.0").isFile());
    }

    @Test
    public void forcedUpgradeScreenClosesAndRelaunchesOnceTheAppIsReplaced() throws Exception {
        Path home = Files.createTempDirectory("home");
        Files.copy(new File("stubs/server/home/content-signer-key.pem").toPath(), home.resolve("content-signer-key.pem"));
        Files.createDirectories(home.resolve("upgrade"));
        Files.write(home.resolve("upgrade/2.0.apk"), new byte[] { 'P', 'K' });
        // The force file turns the offer into a forced upgrade, so the launch lands on
        // ForceUpgradeActivity instead of the root view.
        Files.createFile(home.resolve("upgrade/force"));
        serve(DATA, home.toFile());
        Activity upgrade = host.launchApp();
        assertEquals(ForceUpgradeActivity.class, upgrade.getClass());
        // A package-replaced broadcast for this app's own package must close the upgrade screen
        // and start an activity with the RELOAD category.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
        host.settle();
        assertTrue(upgrade.isFinishing());
        assertTrue(host.activities.stream().anyMatch(a -> a.getIntent().hasCategory("se.lanteno.dynapp.category.RELOAD")));
    }

    @Test
    public void announcementIsShownOncePerVersion() throws Exception {
        Path data = copyData(Files.createTempDirectory("data").toFile()).toPath();
        // The copied data gets a dynapp-notification.json, and the first launch shows its message
        // in a dialog.
        Files.write(data.resolve("dynapp-notification.json"), "{\"message\":\"Hello\"}".getBytes(StandardCharsets.UTF_8));
        serve(data.toFile(), new File("stubs/server/home"));
        host.launchApp();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hello", shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        host.launchApp();
        // The second launch shows no new dialog, so the latest dialog is still the dismissed one.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void tabletKeepsTheRootInTheMasterPaneAndOpensDetailsBeside() throws Exception {
        // The qualifiers give a tablet-sized screen, where the root activity has a detail pane
        // beside the root view.
        Activity root = host.launchApp();
        ViewGroup detail = root.findViewById(R.id.detail_pane);
        assertFalse(Host.texts(detail).contains("Shop"));
        host.click("view-table");
        // Clicking a row opens its view in the detail pane of the same activity instead of
        // starting a new one, and the root list stays visible.
        assertSame(root, host.top());
        assertTrue(Host.texts(detail).toString(), Host.texts(detail).contains("Shop"));
        assertTrue(texts().contains("view-list"));
    }

    @Test
    public void restartRelaunchesTheLauncherWithReload() throws Exception {
        Activity root = host.launchApp();
        new Action.Builder().setAction("restart").build(root).handle(root);
        host.settle();
        // The launcher sits second from the top. Restart starts it with the RELOAD category, and
        // it then opens a new DynappActivity above itself.
        Activity launcher = host.activities.get(host.activities.size() - 2);
        assertEquals(se.lanteno.dynapp.gcm.LauncherActivity.class, launcher.getClass());
        assertTrue(launcher.getIntent().hasCategory("se.lanteno.dynapp.category.RELOAD"));
        assertEquals(DynappActivity.class, host.top().getClass());
        assertFalse(host.top() == root);
    }
}
