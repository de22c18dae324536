/*
 * Checks the actions that start other apps. install registers an activity with an intent filter in
 * the package manager, and click runs a root row and returns the intent it started outside the
 * app, if any. Several tests first show that nothing starts while no app takes the intent, then
 * install one and check the intent's action, data, type and extras. With checkActivities on,
 * starting an activity that nothing resolves fails; this drives the fallbacks: the install prompt,
 * the fail action and the cannot-open dialog.
 */
package se.lanteno.dynapp.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.CalendarContract;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import me.leolin.shortcutbadger.c_2;
import se.lanteno.dynapp.AppTestBase;
import se.lanteno.dynapp.R;

/** The root rows that hand over to other apps. */
public class DeviceActionsTest extends AppTestBase {

    private Activity root;

    @Before
    public void launch() throws Exception {
        root = host.launchApp();
    }

    /** Installs an app of package com.example.NAME whose activity takes the action (and scheme/type). */
    private void install(String name, String action, String category, String scheme, String type) throws Exception {
        // Package and class are both derived from the name; dialer, for example, gives package
        // com.example.dialer and class com.example.dialer.Main.
        ComponentName activity = new ComponentName("com.example." + name, "com.example." + name + ".Main");
        shadowOf(root.getPackageManager()).addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        // Scheme and type are optional, and a null adds no constraint for that part of the filter.
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        if (type != null) {
            filter.addDataType(type);
        }
        shadowOf(root.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    private void install(String name, String action, String scheme) throws Exception {
        // Uses the default category, which startActivity requires of implicit intents, with a
        // scheme and no type.
        install(name, action, Intent.CATEGORY_DEFAULT, scheme, null);
    }

    /** Clicks the root row; the intent it started for another app, or null. */
    private Intent click(String row) throws Exception {
        // Counts the intents already recorded, so only one started by this click is returned.
        int before = host.outside.size();
        host.click(row);
        return host.outside.size() > before ? host.outside.get(host.outside.size() - 1) : null;
    }

    @Test
    public void phoneOpensTheDialerWhereThereIsOne() throws Exception {
        // No app takes a dial intent yet, so nothing is started.
        assertNull(click("phone"));
        install("dialer", Intent.ACTION_DIAL, "tel");
        Intent dial = click("phone");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number is passed as a tel: URI.
        assertEquals("tel:+46123456", dial.getDataString());
    }

    @Test
    public void smsOpensTheMessagingAppWhereThereIsOne() throws Exception {
        assertNull(click("sms"));
        install("messages", Intent.ACTION_VIEW, "sms");
        Intent sms = click("sms");
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:+46123456", sms.getDataString());
    }

    @Test
    public void emailOpensTheMailAppWhereThereIsOne() throws Exception {
        assertNull(click("email"));
        install("mail", Intent.ACTION_SENDTO, "mailto");
        Intent mail = click("email");
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:info@example.org", mail.getDataString());
    }

    @Test
    public void openurlOpensTheBrowserWhereThereIsOne() throws Exception {
        assertNull(click("openurl"));
        install("browser", Intent.ACTION_VIEW, "http");
        Intent web = click("openurl");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.org/", web.getDataString());
        // "web" is the same action; an empty address is not handled
        assertTrue(handle("web", "https://example.org/other"));
        assertEquals("https://example.org/other", host.outside.get(host.outside.size() - 1).getDataString());
        assertEquals(false, handle("web", ""));
    }

    @Test
    public void directionsOpenMapsWithTheEncodedAddress() throws Exception {
        assertNull(click("directions"));
        install("maps", Intent.ACTION_VIEW, "http");
        Intent maps = click("directions");
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The address is form-encoded into the daddr query: spaces become + and the comma becomes
        // %2C.
        assertEquals("http://maps.google.com/maps?daddr=Drottninggatan+1%2C+Stockholm", maps.getDataString());
    }

    @Test
    public void youtubeOpensTheAppElseAsksToInstallItAndOpensTheAddress() throws Exception {
        // From here on, starting an activity that no app resolves fails, which stands for the
        // video app being absent.
        shadowOf(root.getApplication()).checkActivities(true);
        install("browser", Intent.ACTION_VIEW, "https");
        assertTrue(handle("openyoutube", "https://youtu.be/abc123"));
        // Without that app, the user is told to install it and the link opens in the browser
        // instead.
        assertEquals(root.getString(R.string.install_youtube), ShadowToast.getTextOfLatestToast());
        assertEquals("https://youtu.be/abc123", host.outside.get(host.outside.size() - 1).getDataString());

        install("youtube", Intent.ACTION_VIEW, "vnd.youtube");
        // Once an app takes the vnd.youtube scheme, the video id from the short link is passed
        // under that scheme.
        assertEquals("vnd.youtube:abc123", click("openyoutube").getDataString());
    }

    @Test
    public void opendocumentOpensTheLocalFileInAViewer() throws Exception {
        Intent view = click("opendocument");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The local page is offered through the app's content provider, with its MIME type.
        assertEquals("content://se.lanteno.dynapp.DataItemContentProvider/page.html", view.getDataString());
        assertEquals("text/html", view.getType());
    }

    @Test
    public void opendocumentFetchesARemoteFileFirstAndTellsWhenNoViewerTakesIt() throws Exception {
        File data = copyData(Files.createTempDirectory("data").toFile());
        // A remote file is written into the served data for the action to fetch.
        Files.write(new File(data, "manual.pdf").toPath(), "%PDF-1.4".getBytes("UTF-8"));
        serve(data, new File("stubs/server/home"));

        assertTrue(handle("opendocument", "manual.pdf"));
        Intent view = host.outside.get(host.outside.size() - 1);
        assertEquals("content://se.lanteno.dynapp.DataItemContentProvider/manual.pdf", view.getDataString());
        assertEquals("application/pdf", view.getType());

        // With checking on and no PDF viewer installed, the action is still handled but shows the
        // can_not_open_file dialog with the file name and the type in parentheses.
        shadowOf(root.getApplication()).checkActivities(true);
        assertTrue(handle("opendocument", "manual.pdf"));
        assertEquals(root.getString(R.string.can_not_open_file, "manual.pdf", "(application/pdf)"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void openappLaunchesTheAppElseItsSchemeElseTheFailAction() throws Exception {
        // Without activity checking, the scheme intent is recorded as started.
        assertEquals("other://open", click("openapp").getDataString());

        shadowOf(root.getApplication()).checkActivities(true);
        // With checking on and nothing installed, neither launch works, and the fail action's
        // toast shows instead.
        assertNull(click("openapp"));
        assertEquals("Not installed", ShadowToast.getTextOfLatestToast());

        install("other", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null, null);
        // After a launcher activity for the package is installed, the app is started by its
        // component.
        assertEquals("com.example.other", click("openapp").getComponent().getPackageName());
    }

    @Test
    public void shareOffersTheTextInAChooser() throws Exception {
        Intent chooser = click("share");
        // The send intent is wrapped in a chooser whose title is also the subject.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Tip", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Look at this", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Tip", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // A share without a parameter is not handled, and nothing crashes.
        assertEquals(false, handle("share", null));
    }

    @Test
    public void addCalendarEventOpensTheCalendarPrefilled() throws Exception {
        assertNull(click("add-calendar-event"));
        install("calendar", Intent.ACTION_INSERT, "content");
        Intent insert = click("add-calendar-event");
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        assertEquals("Demo", insert.getStringExtra(CalendarContract.Events.TITLE));
        // Parsed in the JVM's default time zone, giving the milliseconds that the begin and end
        // extras are compared against.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        assertEquals(format.parse("2024-05-01 10:00").getTime(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(format.parse("2024-05-01 11:00").getTime(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }

    @Test
    public void setBadgeCountSetsTheLauncherBadge() throws Exception {
        host.click("set-badge-count");
        assertEquals(5, c_2.count(root));
        // A non-numeric count is not handled, and the badge keeps its earlier value.
        assertEquals(false, handle("set-badge-count", "five"));
        assertEquals(5, c_2.count(root));
    }
}
