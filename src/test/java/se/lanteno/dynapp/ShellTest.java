/*
 * Drives the app shell end to end on Robolectric. Each test serves its files, launches the root
 * activity through the host, and runs actions by clicking rows or through run. It then checks
 * toasts, dialogs, the activity stack and view text, after host.settle drains pending work. The
 * crash-report tests redirect the JVM's https handling once, crash a thread, and look for the
 * report among the requests the content server received or among files kept in the app's files
 * directory.
 */
package se.lanteno.dynapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.PaintDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import se.lanteno.dynapp.host.Host;
import se.lanteno.dynapp.server.ContentServer;

/**
 * The app shell around every view: root.json hooks, navigation, view chrome, theme, language,
 * environment, events, confirmation and crash reports.
 */
public class ShellTest extends AppTestBase {

    /** Runs the action described by the JSON as the top view would, and settles. */
    private void run(String json) throws Exception {
        Activity top = host.top();
        // The action is parsed and handled against the same top activity, so a view action opens
        // above whatever is showing. Settling afterwards lets new activities and toasts appear
        // before the caller asserts.
        new Action.Builder().fromJson(top, new JSONObject(json), null).build(top).handle(top);
        host.settle();
    }

    @Test
    public void openActionRunsWhenTheAppReturnsToTheForeground() throws Exception {
        // The openaction hook takes a nested action object rather than separate action and
        // parameter keys.
        put("root.json", root("\"openaction\":{\"action\":\"toast\",\"parameter\":\"Welcome back\"}"));
        Activity root = host.launchApp();
        // Launching may already have shown toasts; clearing them means the latest toast can only
        // come from the resume below.
        shadowOf(app).getShownToasts().clear();
        new Instrumentation().callActivityOnPause(root);
        // Advances the main looper's clock by two seconds while paused, so time passes between
        // pause and resume as it would in the background.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        new Instrumentation().callActivityOnResume(root);
        host.settle();
        assertEquals("Welcome back", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shakingRunsTheShakeAction() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensors);
        // The accelerometer is added before the app launches, so it is present whenever the app
        // asks the sensor manager for one.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadow.addSensor(accelerometer);
        // Unlike openaction, the shake hook takes its action and its parameter as two flat keys.
        put("root.json", root("\"shakeaction\":\"toast\",\"shakeparameter\":\"Shaken\""));
        host.launchApp();
        // Waits up to five seconds (5_000_000_000 ns) for a listener. If none registers, the loop
        // simply ends, the events below reach nobody and the toast assertion fails.
        for (long end = System.nanoTime() + 5_000_000_000L; shadow.getListeners().isEmpty() && System.nanoTime() < end;) {
            Thread.onSpinWait(); // the listener registers on a thread of its own
        }
        // Two readings of opposite sign on all three axes, 20 then -20, give a change of 40 on
        // each axis between consecutive samples.
        for (float value : new float[] { 20, -20 }) {
            shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { value, value, value }).build());
            Thread.sleep(120); // the detector samples by the wall clock, at most every 100 ms
        }
        host.settle();
        assertEquals("Shaken", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerOpensFromTheToolbarToggle() throws Exception {
        put("root.json", root("\"leftdraweraction\":{\"action\":\"view-menu\",\"parameter\":\"menu.json\"}"));
        Activity root = host.launchApp();
        assertFalse(texts().contains("Items"));
        // The ImageButton found in the toolbar is taken as the toggle that opens the left drawer.
        find(root.findViewById(R.id.toolbar), ImageButton.class).performClick();
        host.settle();
        // The drawer shows the menu from menu.json; its Items row then opens the list with One in
        // a new activity.
        assertTrue(texts().toString(), texts().contains("Items"));
        host.click("Items");
        assertNotSame(root, host.top());
        assertTrue(texts().toString(), texts().contains("One"));
    }

    @Test
    public void viewActionOpensTheViewInANewActivity() throws Exception {
        Activity root = host.launchApp();
        host.click("view-list");
        assertNotSame(root, host.top());
        // The view opens in a DynappActivity of its own instead of replacing the root's content.
        assertEquals(DynappActivity.class, host.top().getClass());
        assertTrue(texts().toString(), texts().containsAll(List.of("Items", "One", "Two")));
    }

    @Test
    public void backClosesTheViewAndReturnToViewUnwindsToTheNamedView() throws Exception {
        Activity root = host.launchApp();
        host.click("view-menu");
        Activity menu = host.top();
        host.click("Items");
        // back finishes the list and leaves the menu on top.
        run("{\"action\":\"back\"}");
        assertSame(menu, host.top());
        host.click("Items");
        // The parameter is itself a JSON string, escaped twice: once for the Java literal and once
        // for the outer JSON. It names the view to unwind to and a message shown as a toast.
        run("{\"action\":\"return-to-view\",\"parameter\":\"{\\\"viewid\\\":\\\"home\\\",\\\"message\\\":\\\"Home\\\"}\"}");
        // Unwinding to home closes both the list and the menu and leaves the very root instance on
        // top.
        assertSame(root, host.top());
        assertEquals("Home", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewChromeShowsTitleAndHeaderAndRunsTheOnShowAction() throws Exception {
        host.launchApp();
        // itembindings bind each row's title view to the item's title, bindings put a literal into
        // the header, and onshowaction runs once the view shows.
        run("{\"action\":\"view-list\",\"config\":{\"title\":\"News\",\"content\":\"items.json\",\"layout\":{\"cell\":\"row\"},"
                + "\"itembindings\":[{\"view\":\"title\",\"source\":\"$title\"}],\"bindings\":[{\"view\":\"header\",\"source\":\"Latest\"}],"
                + "\"onshowaction\":\"toast\",\"onshowparameter\":\"shown\"}}");
        assertTrue(texts().toString(), texts().containsAll(List.of("News", "Latest", "One")));
        assertEquals("shown", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void configuredMenuItemRunsItsAction() throws Exception {
        host.launchApp();
        // A menu entry in the config becomes an item that host.click can find by its title.
        run("{\"action\":\"view-list\",\"config\":{\"content\":\"items.json\",\"layout\":{\"cell\":\"row\"},"
                + "\"menu\":[{\"title\":\"Refresh\",\"action\":\"toast\",\"parameter\":\"Refreshed\"}]}}");
        host.click("Refresh");
        assertEquals("Refreshed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tooltipIsShownOverTheView() throws Exception {
        host.launchApp();
        // showcount is given as 0 alongside the message; the test only checks that the message
        // text appears.
        run("{\"action\":\"view-list\",\"config\":{\"content\":\"items.json\",\"layout\":{\"cell\":\"row\"},"
                + "\"tooltip\":{\"message\":\"Tap an item\",\"showcount\":0}}}");
        assertTrue(texts().toString(), texts().contains("Tap an item"));
    }

    @Test
    public void themeTintColoursTheToolbar() throws Exception {
        Activity root = host.launchApp();
        View toolbar = root.findViewById(R.id.toolbar);
        // The background must be a PaintDrawable or the cast fails. 0xFF3366CC is the expected
        // colour with full alpha.
        assertEquals(0xFF3366CC, ((PaintDrawable) toolbar.getBackground()).getPaint().getColor());
    }

    @Test
    public void setLanguageTranslatesTheViews() throws Exception {
        // The default file and the sv file give different text for the same key.
        put("messages.properties", "news=News");
        put("messages_sv.properties", "news=Nyheter");
        host.launchApp();
        // %{news} in the title is a key looked up in the messages files, so the default text shows
        // first.
        run("{\"action\":\"view-list\",\"config\":{\"title\":\"%{news}\",\"content\":\"items.json\",\"layout\":{\"cell\":\"row\"}}}");
        assertTrue(texts().toString(), texts().contains("News"));
        // The open view is translated again after the language change, without the test reopening
        // it.
        run("{\"action\":\"set-language\",\"parameter\":\"sv\"}");
        assertTrue(texts().toString(), texts().contains("Nyheter"));
    }

    @Test
    public void environmentVariableIsBoundInViews() throws Exception {
        host.launchApp();
        run("{\"action\":\"set-environment-variable\",\"parameter\":{\"key\":\"name\",\"value\":\"Ada\"}}");
        // A user variable set under the key name is read as $env_usr_name, which is the env_usr_
        // prefix followed by the key.
        run("{\"action\":\"view-list\",\"config\":{\"title\":\"$env_usr_name\",\"content\":\"items.json\",\"layout\":{\"cell\":\"row\"}}}");
        assertTrue(texts().toString(), texts().contains("Ada"));
    }

    @Test
    public void eventListenerRunsItsActionOnTheEvent() throws Exception {
        host.launchApp();
        run("{\"action\":\"view-list\",\"config\":{\"viewid\":\"news\",\"content\":\"items.json\",\"layout\":{\"cell\":\"row\"},"
                + "\"eventlisteners\":[{\"topic\":\"event:view/news/state\",\"action\":\"toast\",\"parameter\":\"news is shown\"}]}}");
        // The toast appears as soon as the view opens, so the view's own state event for viewid
        // news already reaches the listener declared in its config.
        assertEquals("news is shown", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void confirmAsksFirstAndRemembersDoNotAskAgain() throws Exception {
        host.launchApp();
        // The confirm key wraps the toast: the question is asked first, and the toast runs only
        // after a yes.
        String send = "{\"action\":\"toast\",\"parameter\":\"Sent\",\"confirm\":\"Send now?\"}";
        run(send);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Send now?", shadowOf(dialog).getMessage().toString());
        // No toast yet, because the action is waiting on the dialog.
        assertNull(ShadowToast.getTextOfLatestToast());
        ((CheckBox) find(dialog.getWindow().getDecorView(), CheckBox.class)).setChecked(true);
        // The box is checked before the positive button, so the answer is remembered.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals("Sent", ShadowToast.getTextOfLatestToast());
        // Cleared so the last assertion can only see a toast from the second run.
        shadowOf(app).getShownToasts().clear();
        run(send);
        // The latest dialog is still the first one, so no new question was asked, and the toast
        // came straight away.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Sent", ShadowToast.getTextOfLatestToast());
    }

    /** Whether https://crash-reports.example (the formUri's host) is forwarded yet: a JVM takes one URL handler factory. */
    private static boolean forwarding;

    /** Forwards the crash-report server's https host to the content-server stand-in; other https URLs go as before. */
    private static synchronized void forwardCrashReports() throws Exception {
        // The JVM refuses a second URL stream handler factory with an Error, so later tests reuse
        // the first one. synchronized keeps two callers from both passing this check.
        if (forwarding) {
            return;
        }
        forwarding = true;
        URL https = new URL("https://crash-reports.example/"); // made before the factory: it keeps the JDK's handler
        // The factory returns null for every protocol but https, which leaves those protocols to
        // the JDK's own handlers.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                // The crash-report host goes to the local content server over plain http, keeping
                // the same path and query. Any other https address is rebuilt against the URL made
                // above; since both share a protocol, the new URL takes that URL's JDK handler
                // instead of recursing into this factory.
                return "crash-reports.example".equals(url.getHost())
                        ? new URL("http", "127.0.0.1", 18080, url.getFile()).openConnection()
                        : new URL(https, url.toString()).openConnection();
            }
        });
    }

    /** Crashes a thread of its own, as an uncaught exception does in the app. */
    private static void crash() throws Exception {
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crash.start();
        // An uncaught exception's handler runs on the dying thread itself, so join returns only
        // after that handler has finished with the exception.
        crash.join();
    }

    /** The crash reports kept in the app's files. */
    private File[] kept() {
        // listFiles gives null when the acra-reports directory does not exist, and that is read as
        // no kept reports.
        File[] reports = new File(app.getFilesDir(), "acra-reports").listFiles();
        return reports != null ? reports : new File[0];
    }

    /** The JSON crash report PUT to the server under report/ that holds the text. */
    private ContentServer.Request report(String text) {
        // The server records requests on its own threads, so the list is read under its lock.
        synchronized (server.received) {
            for (ContentServer.Request request : server.received) {
                // The first request under report/ whose body holds the text wins. The method does
                // not wait, so the report must already have arrived.
                if (request.path.startsWith("report/") && request.body().contains(text)) {
                    return request;
                }
            }
        }
        throw new AssertionError("No crash report with " + text);
    }

    @Test
    public void crashIsSentAsJsonToTheCrashReportServer() throws Exception {
        forwardCrashReports();
        host.launchApp();
        crash();
        ContentServer.Request report = report("boom");
        assertEquals("PUT", report.method);
        assertEquals("application/json", report.headers.getFirst("Content-Type"));
        // The body parses as a JSON object whose PACKAGE_NAME is the app's package.
        assertEquals("se.lanteno.dynapp", new JSONObject(report.body()).getString("PACKAGE_NAME"));
        // Nothing is left in the app's files once the report has been sent.
        assertEquals(0, kept().length);
    }

    @Test
    public void crashKeptWhileTheServerIsDownIsSentAtTheNextStart() throws Exception {
        forwardCrashReports();
        host.launchApp();
        // With the server stopped, sending fails and the report stays behind as one kept file.
        server.stop();
        crash();
        assertEquals(1, kept().length);
        // the crash ends the process with its activities; the next start is a new one (the host clears the
        // app's singletons) that runs the application's onCreate
        host.activities.forEach(Activity::finish);
        host.settle();
        // A fresh server replaces the field, so report() reads this server's received requests.
        server = new ContentServer().start();
        Host next = new Host();
        // onCreate runs again as it would at a process start; together with the next launch, it
        // sends the kept report.
        app.onCreate();
        next.launchApp();
        assertEquals("PUT", report("boom").method);
        // After the resend, the kept file is gone.
        assertEquals(0, kept().length);
    }
}
