/*
 * Drives backend traffic through a launched app against the test's content server, and checks both
 * what arrives there and what the app does with the answer. Each test either clicks a root row or
 * builds a backend-request action, then settles the host so queued work has finished before
 * asserting; last() reads the newest request the server recorded. The tests cover the bound POST
 * body and platform header, refusing to send unreadable content, status-ranged response actions
 * with a default fallback, caching, events published when no response action is set, realm login
 * with Basic authorization, and the BackendHelper GET/POST service with its result handler.
 */
package se.lanteno.dynapp.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.AppTestBase;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.event.EventBus;
import se.lanteno.dynapp.event.EventBusProvider;
import se.lanteno.dynapp.host.Host;
import se.lanteno.dynapp.server.ContentServer;
import se.lanteno.dynapp.view.backend.ReturnType;

/** Backends: backend-request, login per realm, the GET/POST service. */
public class BackendTest extends AppTestBase {

    /**
     * The launched activity that every action is handled on, replaced before each test.
     */
    private Activity root;

    @Before
    public void launch() throws Exception {
        root = host.launchApp();
    }

    private ContentServer.Request last() {
        // Takes the final element of the server's received list, so it throws if nothing has been
        // received yet.
        return server.received.get(server.received.size() - 1);
    }

    private void request(String configuration) throws Exception {
        new Action.Builder().setAction("backend-request").setConfiguration(configuration).buildAndHandle(root);
        // Needed because the request and its response action complete later; without it the
        // assertions would see the state before the answer.
        host.settle();
    }

    @Test
    public void backendRequestSendsTheBoundContentAndRunsTheResponseAction() throws Exception {
        host.click("backend-request");
        assertEquals("POST", last().method);
        assertEquals("dataobjects/orders", last().path);
        // Both sides are parsed and written out again, so the comparison ignores whitespace and
        // formatting in the sent body.
        assertEquals(new JSONObject("{\"title\":\"New order\"}").toString(), new JSONObject(last().body()).toString());
        assertEquals("android", last().headers.getFirst("x-dynapp-platform"));
        assertEquals("Sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backendRequestWithUnreadableContentSendsNothing() throws Exception {
        // The content names missing.json, and the test expects that no request to the orders path
        // is made as a result.
        new Action.Builder().setAction("backend-request").setConfiguration("config-order.json").setContent("missing.json").buildAndHandle(root);
        host.settle();
        // Counts only requests to the orders path, so other requests made while launching do not
        // disturb the count.
        assertEquals(0, server.received.stream().filter(r -> r.path.equals("dataobjects/orders")).count());
    }

    @Test
    public void backendRequestRunsTheDefaultActionOnOtherStatusesAndAnswersFromTheCache() throws Exception {
        // The first entry covers statuses 200 through 299 and the default entry catches every
        // other status, so the answer for the unknown path shows the Failed dialog.
        request("{\"path\":\"missing\",\"sendall\":true,\"responseaction\":[{\"minstatuscode\":200,\"maxstatuscode\":299,\"action\":\"toast\",\"parameter\":\"$title\"},"
                + "{\"default\":true,\"action\":\"show-dialog\",\"parameter\":\"Failed\"}]}");
        // With no content bound, the request is expected to go out as a GET.
        assertEquals("GET", last().method);
        assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Failed"));

        // A max-age of 60 lets the second identical request be answered without the server; the
        // count at the end proves only one request reached it.
        String cached = "{\"path\":\"orders/1\",\"sendall\":true,\"cache\":{\"max-age\":60},\"responseaction\":[{\"minstatuscode\":200,\"maxstatuscode\":299,\"action\":\"toast\",\"parameter\":\"$title\"}]}";
        request(cached);
        assertEquals("First order", ShadowToast.getTextOfLatestToast());
        // Clearing the toast record means the next assertion can only pass on a toast raised by
        // the cached answer.
        ShadowToast.reset();
        request(cached);
        assertEquals("First order", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.received.stream().filter(r -> r.path.equals("dataobjects/orders/1")).count());
    }

    @Test
    public void backendRequestWithoutResponseActionsPublishesTheResultAsEvents() throws Exception {
        // Request id 7 becomes part of the topics the result is published on.
        request("{\"path\":\"orders/1\",\"sendall\":true,\"requestid\":\"7\"}");
        EventBus bus = ((EventBusProvider) root).getEventBus();
        // The response event carries the status code and the parsed body together as one JSON
        // string.
        assertEquals("{\"statuscode\":200,\"body\":{\"title\":\"First order\"}}", bus.last("event:backend/7/response").value);
        assertEquals("success", bus.last("event:backend/7/status").value);
    }

    @Test
    public void backendLoginAsksOnceForTheRealmAndSendsBasicAuthorization() throws Exception {
        host.click("backend-request (login)");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The first click opens the authorization dialog for the realm instead of completing the
        // request.
        assertEquals(root.getString(R.string.authorization), shadowOf(dialog).getTitle().toString());
        ((EditText) dialog.findViewById(R.id.domain)).setText("corp");
        ((EditText) dialog.findViewById(R.id.username)).setText("ada");
        ((EditText) dialog.findViewById(R.id.password)).setText("secret");
        // Confirming stores the entered domain, username and password for the realm.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();

        // The second click is expected to go out carrying the stored credentials, with no dialog.
        host.click("backend-request (login)");
        // The expected header is Basic followed by the Base64 of domain, backslash, username,
        // colon, password, here corp\ada:secret.
        assertEquals("Basic " + Base64.getEncoder().encodeToString("corp\\ada:secret".getBytes("UTF-8")), last().headers.getFirst("Authorization"));
        assertEquals("Logged in", ShadowToast.getTextOfLatestToast());
        // The password must not appear anywhere in the persdata shared preferences.
        assertFalse(root.getSharedPreferences("persdata", 0).getAll().toString().contains("secret"));
    }

    @Test
    public void backendServiceGetsAndPostsAndBroadcastsTheResult() throws Exception {
        final List<String> results = new ArrayList<String>();
        // Records each callback as one string, so the order of the results can be checked by
        // index.
        BackendRequestHandler handler = new BackendRequestHandler() {
            @Override
            public void onResult(int statusCode, String result) {
                results.add(statusCode + " " + result);
            }

            @Override
            public void onFailure(String errorMessage) {
                results.add("failure " + errorMessage);
            }
        };
        // Registering binds the handler to the activity; its tag is then passed to each
        // BackendHelper call so the results come back to it.
        handler.register(root);
        BackendHelper.get(root, "orders", handler.getTag(), "dataobjects", ReturnType.STRING);
        host.settle();
        // With ReturnType.STRING the body arrives unparsed, after the status code 200.
        assertEquals("200 {\"items\":[{\"title\":\"First order\"}]}", results.get(0));

        BackendHelper.post(root, "orders", new JSONObject("{\"title\":\"Tea\"}"), handler.getTag(), "dataobjects", ReturnType.STRING);
        host.settle();
        assertEquals("POST dataobjects/orders {\"title\":\"Tea\"}", last().method + " " + last().path + " " + last().body());
        // The server answers the POST with 201 and echoes the posted object back.
        assertEquals("201 {\"title\":\"Tea\"}", results.get(1));

        BackendHelper.get(root, "missing", handler.getTag(), "dataobjects", ReturnType.STRING);
        host.settle();
        // A not-found answer arrives through onFailure with its reason text, not through onResult.
        assertEquals("failure Not Found", results.get(2));
    }
}
