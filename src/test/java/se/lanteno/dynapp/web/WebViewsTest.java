/*
 * Opens the web views and checks what their WebView loads and how the bridges answer. web opens a
 * row and returns the shadow of its WebView, which exposes the last loaded URL and the added
 * JavaScript interfaces. The bridge test calls onPageFinished itself, then calls the interface
 * methods. Each answer is read back as a javascript: URL that calls the callback the page named.
 * The legacy bridge returns its answers directly.
 */
package se.lanteno.dynapp.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import se.lanteno.dynapp.AppTestBase;
import se.lanteno.dynapp.R;

/**
 * view-web, the JavaScript bridge, view-web-legacy. No JavaScript runs here: the test
 * calls the added interface as the page's script would.
 */
public class WebViewsTest extends AppTestBase {

    private ShadowWebView web(String row) throws Exception {
        return shadowOf((WebView) open(row).findViewById(R.id.webView));
    }

    @Test
    public void webViewLoadsTheLocalPage() throws Exception {
        ShadowWebView web = web("view-web");
        // Any absolute file path is accepted as long as it ends in dynapp/data/page.html.
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().matches("file:/.*/dynapp/data/page\\.html"));
    }

    @Test
    public void bridgeIsInjectedAndRunsTheActionsOfThePage() throws Exception {
        ShadowWebView web = web("view-web (bridge)");
        String page = web.getLastLoadedUrl();
        WebView view = (WebView) host.top().findViewById(R.id.webView);
        // Reports the page as finished, which should make the view load the bridge script from the
        // raw resource as a javascript: URL.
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
        // canHandleAction answers by assigning the named callback and calling it with true.
        assertEquals("javascript:var callback = done;callback(true);", web.getLastLoadedUrl());
        bridge.getDataItemAsString("about.json", "show", "fail");
        host.settle();
        // The success callback gets the file's content as a quoted JavaScript string, with inner
        // quotes and the trailing newline escaped.
        assertEquals("javascript:var callback = show;callback('{\\\"title\\\":\\\"Dynapp\\\",\\\"copyright\\\":\\\"Demo\\\",\\\"credits\\\":\\\"Team\\\"}\\n');",
                web.getLastLoadedUrl());
        bridge.getDataItemAsString("missing.json", "show", "fail");
        host.settle();
        // A missing data item calls the failure callback with a "not found" message instead.
        assertEquals("javascript:var callback = fail;callback('data-item missing.json not found');", web.getLastLoadedUrl());
    }

    @Test
    public void legacyBridgeAnswersThePageAtOnce() throws Exception {
        ShadowWebView web = web("view-web-legacy");
        JavaScriptBridgeLegacy bridge = (JavaScriptBridgeLegacy) web.getJavascriptInterface("DynappInterface");
        // trim drops the trailing newline that the file's content ends with.
        assertEquals("{\"title\":\"Dynapp\",\"copyright\":\"Demo\",\"credits\":\"Team\"}", bridge.getDataItemAsString("about.json").trim());
        // The legacy handleAction returns true when it takes the action; the last two arguments
        // are passed as null here.
        assertTrue(bridge.handleAction("toast", "from legacy JS", null, null));
        host.settle();
        assertEquals("from legacy JS", ShadowToast.getTextOfLatestToast());
    }
}
