/*
 * Drives push messaging through the app's broadcast receiver and the local ContentServer. At
 * launch the app registers by a PUT to app/push-registrations/ followed by the installation id,
 * and it stores a registration id in the GCMHelper preferences. A pushed broadcast becomes a
 * notification when no screen is open and a dialog when the app is open. The helpers pick the
 * registrations out of the server's requests, read the stored id, send a push with a toast action,
 * and list the posted notifications.
 */
package se.lanteno.dynapp.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import se.lanteno.dynapp.AppTestBase;
import se.lanteno.dynapp.DynappActivity;
import se.lanteno.dynapp.server.ContentServer;

/**
 * Push: registering with the content server at launch and showing a pushed message.
 */
public class PushTest extends AppTestBase {

    private List<ContentServer.Request> registrations() {
        List<ContentServer.Request> found = new ArrayList<ContentServer.Request>();
        // Loops over a copy of server.received, so requests recorded during the loop do not
        // disturb it.
        for (ContentServer.Request request : new ArrayList<ContentServer.Request>(server.received)) {
            if (request.method.equals("PUT") && request.path.startsWith("app/push-registrations/")) {
                found.add(request);
            }
        }
        return found;
    }

    private String registrationId() {
        // Null until a registration has succeeded, which the retry test relies on.
        return app.getSharedPreferences("GCMHelper", Context.MODE_PRIVATE).getString("client_registration_id", null);
    }

    private void push(String message) throws Exception {
        // The broadcast carries the action toast with the parameter Welcome in. The notification's
        // intent and the dialog's OK button both pass these on.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("message", message).putExtra("action", "toast").putExtra("parameter", "Welcome in"));
        host.settle();
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void launchRegistersForPushWithTheContentServer() throws Exception {
        // Adds an account of type com.google, and the body's name field must carry that account's
        // name.
        shadowOf(AccountManager.get(app)).addAccount(new Account("ada@example.org", "com.google"));
        host.launchApp();
        List<ContentServer.Request> registrations = registrations();
        assertEquals(1, registrations.size());
        ContentServer.Request registration = registrations.get(0);
        // The path ends with the same value as the x-dynapp-installation header, so each
        // registration is keyed by installation.
        assertEquals("app/push-registrations/" + registration.headers.getFirst("x-dynapp-installation"), registration.path);
        JSONObject body = new JSONObject(registration.body());
        // The regId sent must equal the id kept in preferences.
        assertEquals(registrationId(), body.getString("regId"));
        assertEquals("ada@example.org", body.getString("name"));
        assertEquals("google", body.getString("deviceType"));
    }

    @Test
    public void aFailedRegistrationIsTriedAgainAtTheNextLaunchAndADoneOneNot() throws Exception {
        // With the server stopped, the first launch cannot register and stores no id. The second
        // launch retries and succeeds. The third launch sends nothing, which leaves one
        // registration whose regId matches the stored id.
        server.stop();
        host.launchApp();
        assertNull(registrationId());
        server = new ContentServer().start();
        host.launchApp();
        host.launchApp();
        assertEquals(1, registrations().size());
        assertEquals(new JSONObject(registrations().get(0).body()).getString("regId"), registrationId());
    }

    @Test
    public void pushWithNoScreenOpenIsANotificationThatOpensItsAction() throws Exception {
        // No screen has been launched, so the push becomes one notification. Its text is the
        // message, and its content intent starts DynappActivity with the push's action and
        // parameter.
        push("Sale!");
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("Sale!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DynappActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("toast", opens.getStringExtra("action"));
        assertEquals("Welcome in", opens.getStringExtra("parameter"));
    }

    @Test
    public void pushWithTheAppOpenIsADialogWhoseOkRunsTheActionAndAnEmptyOneShowsNothing() throws Exception {
        host.launchApp();
        // An empty message shows no dialog. Sale! does show one, and clicking its positive button
        // runs the toast action. No notification is posted while the app is open.
        push("");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        push("Sale!");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sale!", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals("Welcome in", ShadowToast.getTextOfLatestToast());
        assertTrue(notifications().isEmpty());
    }
}
