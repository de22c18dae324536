package se.lanteno.dynapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.lanteno.dynapp.host.Host;
import se.lanteno.dynapp.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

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

    @Test
    public void launcherOpensTheRootViewFromRootJson() throws Exception {
        Activity top = host.launchApp();
        assertEquals(DynappActivity.class, top.getClass());
        List<String> texts = Host.texts(top.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("view-menu"));
        assertTrue(texts.toString(), texts.contains("view-list"));
    }
}
