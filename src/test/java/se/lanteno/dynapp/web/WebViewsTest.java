package se.lanteno.dynapp.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.host.Host;
import se.lanteno.dynapp.server.ContentServer;

/**
 * J83 view-web, J84 the JavaScript bridge, J85 view-web-legacy. No JavaScript runs here: the test
 * calls the added interface as the page's script would.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewsTest {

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

    private ShadowWebView open(String row) throws Exception {
        host.launchApp();
        host.click(row);
        return shadowOf((WebView) host.top().findViewById(R.id.webView));
    }

    @Test
    public void webViewLoadsTheLocalPage() throws Exception {
        ShadowWebView web = open("view-web");
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().matches("file:/.*/dynapp/data/page\\.html"));
    }

    @Test
    public void bridgeIsInjectedAndRunsTheActionsOfThePage() throws Exception {
        ShadowWebView web = open("view-web (bridge)");
        String page = web.getLastLoadedUrl();
        WebView view = (WebView) host.top().findViewById(R.id.webView);
        web.getWebViewClient().onPageFinished(view, page);
        try (InputStream script = host.top().getResources().openRawResource(R.raw.java_script_bridge)) {
            assertEquals("javascript:" + new String(script.readAllBytes(), StandardCharsets.UTF_8), web.getLastLoadedUrl());
        }
        JavaScriptBridge bridge = (JavaScriptBridge) web.getJavascriptInterface("DynappInterface");
        bridge.handleAction("{\"action\":\"toast\",\"parameter\":\"from JS\"}");
        host.settle();
        assertEquals("from JS", ShadowToast.getTextOfLatestToast());
        bridge.canHandleAction("toast", "done");
        host.settle();
        assertEquals("javascript:var callback = done;callback(true);", web.getLastLoadedUrl());
        bridge.getDataItemAsString("about.json", "show", "fail");
        host.settle();
        assertEquals("javascript:var callback = show;callback('{\\\"title\\\":\\\"Dynapp\\\",\\\"copyright\\\":\\\"Demo\\\",\\\"credits\\\":\\\"Team\\\"}\\n');",
                web.getLastLoadedUrl());
        bridge.getDataItemAsString("missing.json", "show", "fail");
        host.settle();
        assertEquals("javascript:var callback = fail;callback('data-item missing.json not found');", web.getLastLoadedUrl());
    }

    @Test
    public void legacyBridgeAnswersThePageAtOnce() throws Exception {
        ShadowWebView web = open("view-web-legacy");
        JavaScriptBridgeLegacy bridge = (JavaScriptBridgeLegacy) web.getJavascriptInterface("DynappInterface");
        assertEquals("{\"title\":\"Dynapp\",\"copyright\":\"Demo\",\"credits\":\"Team\"}", bridge.getDataItemAsString("about.json").trim());
        assertTrue(bridge.handleAction("toast", "from legacy JS", null, null));
        host.settle();
        assertEquals("from legacy JS", ShadowToast.getTextOfLatestToast());
    }
}
