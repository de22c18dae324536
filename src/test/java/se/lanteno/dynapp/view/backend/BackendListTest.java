package se.lanteno.dynapp.view.backend;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.lanteno.dynapp.host.Host;
import se.lanteno.dynapp.server.ContentServer;

/** view-backend-list (J101). */
@RunWith(RobolectricTestRunner.class)
public class BackendListTest {

    private ContentServer server;
    private final Host host = new Host();

    @Before
    public void startServer() throws Exception {
        server = new ContentServer().start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private List<String> openList() throws Exception {
        host.launchApp();
        host.click("view-backend-list");
        return Host.texts(host.top().getWindow().getDecorView());
    }

    @Test
    public void backendListShowsTheItemsTheBackendSends() throws Exception {
        List<String> texts = openList();
        assertTrue(texts.toString(), texts.contains("First order"));
        assertTrue(server.received.stream().anyMatch(request -> "GET".equals(request.method) && "dataobjects/orders".equals(request.path)));
    }

    @Test
    public void whenTheBackendFailsTheCachedItemsAreShown() throws Exception {
        openList();
        server.stop();
        List<String> texts = openList();
        assertTrue(texts.toString(), texts.contains("First order"));
    }
}
