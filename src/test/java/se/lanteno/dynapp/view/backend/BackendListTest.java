/*
 * Checks view-backend-list against the test content server: its items come from the server and
 * still appear from a cache once the server is stopped. openList returns the visible texts of the
 * view that open gives back.
 */
package se.lanteno.dynapp.view.backend;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import se.lanteno.dynapp.AppTestBase;
import se.lanteno.dynapp.host.Host;

/** view-backend-list. */
public class BackendListTest extends AppTestBase {

    private List<String> openList() throws Exception {
        return Host.texts(open("view-backend-list"));
    }

    @Test
    public void backendListShowsTheItemsTheBackendSends() throws Exception {
        List<String> texts = openList();
        assertTrue(texts.toString(), texts.contains("First order"));
        // The server records every request it receives; one of them must be a GET for
        // dataobjects/orders.
        assertTrue(server.received.stream().anyMatch(request -> "GET".equals(request.method) && "dataobjects/orders".equals(request.path)));
    }

    @Test
    public void whenTheBackendFailsTheCachedItemsAreShown() throws Exception {
        openList();
        // The first open fills the cache; with the server stopped, the second open's request
        // fails.
        server.stop();
        List<String> texts = openList();
        assertTrue(texts.toString(), texts.contains("First order"));
    }
}
