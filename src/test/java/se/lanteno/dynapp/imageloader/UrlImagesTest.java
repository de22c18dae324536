/*
 * Checks that images from URLs are loaded into a list cell's image view. show builds a view-list
 * action with one item whose url points at data/pic.png on the content server, lets the host
 * settle, checks that the image was decoded into the view, and returns the single request made for
 * that path. The test compares a binding without an auth key with one that has auth set to
 * dynappdataobject.
 */
package se.lanteno.dynapp.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.AppTestBase;
import se.lanteno.dynapp.server.ContentServer;

/** Images from URLs, through the image loader and the content-server stand-in. */
public class UrlImagesTest extends AppTestBase {

    /** Shows one row whose image binding has the source (JSON); the image request the server got. */
    private ContentServer.Request show(String source) throws Exception {
        // Takes a snapshot of the requests before the action, so that after removeAll only the
        // requests this action caused remain.
        List<ContentServer.Request> before = new ArrayList<ContentServer.Request>(server.received);
        // The org.json parser accepts these single-quoted strings, and source is spliced in as raw
        // JSON for the image binding.
        new Action.Builder().fromJson(host.top(), new JSONObject("{'action':'view-list','content':[{'url':'http://127.0.0.1:18080/data/pic.png'}],"
                + "'config':{'layout':{'cell':'cell-default'},'itembindings':[{'view':'image','source':" + source + "}]}}"), null, true).buildAndHandle(host.top());
        host.settle();
        ImageView image = (ImageView) host.top().getWindow().getDecorView().findViewWithTag("image");
        // The decoded bitmap must be 48 pixels wide, so the view holds the served image and not
        // just a placeholder.
        assertEquals(48, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        List<ContentServer.Request> received = new ArrayList<ContentServer.Request>(server.received);
        received.removeAll(before);
        received.removeIf(request -> !request.path.equals("data/pic.png"));
        // Exactly one request for data/pic.png must result from each show.
        assertEquals(1, received.size());
        return received.get(0);
    }

    @Test
    public void urlImageIsLoadedIntoTheViewWithDataObjectHeadersWhenAsked() throws Exception {
        host.launchApp();
        // Without auth the request has no Proxy-Authorization header. With auth set to
        // dynappdataobject it carries Basic credentials and the installation header.
        assertNull(show("{'type':'lookup','url':'url'}").headers.getFirst("Proxy-Authorization"));
        ContentServer.Request request = show("{'type':'lookup','url':'url','auth':'dynappdataobject'}");
        assertTrue(request.headers.getFirst("Proxy-Authorization").startsWith("Basic "));
        assertTrue(request.headers.containsKey("X-dynapp-installation"));
    }
}
