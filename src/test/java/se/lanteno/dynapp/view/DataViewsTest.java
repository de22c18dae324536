package se.lanteno.dynapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.host.Host;
import se.lanteno.dynapp.server.ContentServer;

/** The views that show their content: count, calendar, weather and text (J94, J95, J99, J100, J104). */
@RunWith(RobolectricTestRunner.class)
public class DataViewsTest {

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

    private List<String> texts() {
        return Host.texts(host.top().getWindow().getDecorView());
    }

    private void open(String row, String... shown) throws Exception {
        host.launchApp();
        host.click(row);
        assertTrue(texts().toString(), texts().containsAll(Arrays.asList(shown)));
    }

    @Test
    public void countShowsHowManyItemsAndRunsItsActionOnATap() throws Exception {
        open("view-count", "2");
        host.click("2");
        assertEquals("Counted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void calendarListsTheItemsOfTheDayPicked() throws Exception {
        open("view-calendar", "Mon", "Sun");
        for (int month = 0; !texts().contains("May 2024") && month < 1200; month++) {
            host.click("<");
        }
        host.click("1");
        assertTrue(texts().toString(), texts().contains("One"));
        assertFalse(texts().toString(), texts().contains("Two"));
    }

    @Test
    public void weatherSummaryShowsTheConditionsNowAndTheForecast() throws Exception {
        open("view-weathersummary", "Here", "20\u2109", "Sun", "Wed", "High 21\u2109", "Low 10\u2109");
    }

    @Test
    public void weatherDetailListsTheForecastBetweenTheConditionsNowAndTheSourceThatOpensOnATap() throws Exception {
        open("view-weatherdetail", "Here", "20\u2109", "Wed", "High 21\u2109", "Low 10\u2109", "Weather service");
        assertTrue(texts().stream().anyMatch(text -> text.matches("Last updated 5/1/24 8:30\\sAM")));
        host.click("Weather service");
        WebView web = (WebView) host.top().findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/page.html"));
    }

    @Test
    public void textShowsTheHtmlAsText() throws Exception {
        open("view-text");
        assertTrue(texts().toString(), texts().get(texts().size() - 1).matches("Hello\\s+A local page\\.\\s*"));
    }
}
