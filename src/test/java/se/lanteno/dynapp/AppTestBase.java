package se.lanteno.dynapp;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.lanteno.dynapp.host.Host;
import se.lanteno.dynapp.local.LocalCache;
import se.lanteno.dynapp.server.ContentServer;
import se.lanteno.dynapp.signature.SignatureStore;

/**
 * What the app's tests share: the content-server stand-in on 127.0.0.1:18080 (started before each test,
 * stopped after), the host that runs the app anew, and the helpers the tests drive it with.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final File DATA = new File("src/main/assets/dynapp/data");
    protected ContentServer server;
    protected final Host host = new Host();
    protected final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = serve();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The server the test runs against; a test that changes data serves a copy (see copyData). */
    protected ContentServer serve() throws Exception {
        return new ContentServer().start();
    }

    /** Stops the server and serves the data and home folders instead. */
    protected void serve(File data, File home) throws Exception {
        server.stop();
        server = new ContentServer(18080, data, home).start();
    }

    /** Copies the bundled data items into the folder, for a server whose data a test may change. */
    protected static File copyData(File to) throws Exception {
        for (File file : DATA.listFiles()) {
            Files.copy(file.toPath(), new File(to, file.getName()).toPath());
        }
        return to;
    }

    /** root.json with the keys added. */
    protected static String root(String keys) throws Exception {
        String root = new String(Files.readAllBytes(new File(DATA, "root.json").toPath()), StandardCharsets.UTF_8);
        return root.trim().replaceFirst("}$", "," + keys + "}");
    }

    /** Bootstraps, then stores the data item as a sync would (signed by the server's key). */
    protected void put(String name, String text) throws Exception {
        Bootstrap.bootstrap(app);
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        LocalCache.put(app, name, new ByteArrayInputStream(bytes));
        SignatureStore.getInstance(app).setSignature(name, server.sign(bytes));
    }

    /** The texts of the top activity's window. */
    protected List<String> texts() {
        return Host.texts(host.top().getWindow().getDecorView());
    }

    /** Launches the app and clicks the root row; the window of the screen it opens. */
    protected View open(String row) throws Exception {
        host.launchApp();
        host.click(row);
        return host.top().getWindow().getDecorView();
    }

    /** Runs the action (JSON) from the top view and returns the texts of the screen it opens. */
    protected List<String> openJson(String action) throws Exception {
        new Action.Builder().fromJson(host.top(), new JSONObject(action), null, true).buildAndHandle(host.top());
        host.settle();
        return texts();
    }

    /** Handles the action from the top view as a tap would, and settles; whether it was handled. */
    protected boolean handle(String action, String parameter) throws Exception {
        boolean handled = new Action.Builder().setAction(action).setParameter(parameter).buildAndHandle(host.top());
        host.settle();
        return handled;
    }

    /** The view of the type in the view's tree (depth first), or null. */
    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
