/*
 * Opens each data view through the shared test base and checks the texts it shows, plus what a tap
 * does. The calendar tests step back month by month to the month the items fall in, then pick its
 * first day. The weather and text views are checked by matching their shown strings.
 */
package se.lanteno.dynapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.AppTestBase;
import se.lanteno.dynapp.R;

/** The views that show their content: count, calendar, weather and text. */
public class DataViewsTest extends AppTestBase {

    /**
     * Opens the row and asserts that each given text is among those shown, in any order.
     */
    private void open(String row, String... shown) throws Exception {
        open(row);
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
        // Each < click moves back one month; the bound of 1200 clicks ends the loop if the heading
        // never shows, and the checks below then fail.
        for (int month = 0; !texts().contains("May 2024") && month < 1200; month++) {
            host.click("<");
        }
        host.click("1");
        assertTrue(texts().toString(), texts().contains("One"));
        assertFalse(texts().toString(), texts().contains("Two"));
    }

    @Test
    public void calendarListsTheItemsOfTheDayPickedWhenAnItemHasNoDate() throws Exception {
        // Puts an item with no start first, so the day's list must still be built past it.
        put("items.json", "{\"items\":[{\"id\":\"0\",\"title\":\"Undated\"},{\"id\":\"1\",\"title\":\"One\",\"start\":\"2024-05-01 10:00\"}]}");
        open("view-calendar", "Mon", "Sun");
        for (int month = 0; !texts().contains("May 2024") && month < 1200; month++) {
            host.click("<");
        }
        host.click("1");
        assertTrue(texts().toString(), texts().contains("One"));
    }

    @Test
    public void calendarWithoutItemBindingsListsARowForTheDayPicked() throws Exception {
        host.launchApp();
        // No itembindings here, yet the view must still list a row for the picked day.
        new Action.Builder().setAction("view-calendar")
                .setConfiguration("{\"content\":\"items.json\",\"datesource\":\"start\",\"dateformat\":\"yyyy-MM-dd HH:mm\"}")
                .buildAndHandle(host.top());
        host.settle();
        for (int month = 0; !texts().contains("May 2024") && month < 1200; month++) {
            host.click("<");
        }
        host.click("1");
        ListView list = (ListView) host.top().findViewById(R.id.calendarList);
        // One child beyond the headers means a single row for that day.
        assertEquals(list.getHeaderViewsCount() + 1, list.getChildCount());
    }

    @Test
    public void weatherSummaryShowsTheConditionsNowAndTheForecast() throws Exception {
        open("view-weathersummary", "Here", "20\u2109", "Sun", "Wed", "High 21\u2109", "Low 10\u2109");
    }

    @Test
    public void weatherDetailListsTheForecastBetweenTheConditionsNowAndTheSourceThatOpensOnATap() throws Exception {
        open("view-weatherdetail", "Here", "20\u2109", "Wed", "High 21\u2109", "Low 10\u2109", "Weather service");
        // The whitespace class in the pattern accepts any whitespace character before AM.
        assertTrue(texts().stream().anyMatch(text -> text.matches("Last updated 5/1/24 8:30\\sAM")));
        host.click("Weather service");
        WebView web = (WebView) host.top().findViewById(R.id.webView);
        // Tapping the source must load page.html into a WebView.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/page.html"));
    }

    @Test
    public void textShowsTheHtmlAsText() throws Exception {
        open("view-text");
        // The last shown text must be the HTML's text, with its whitespace matched loosely.
        assertTrue(texts().toString(), texts().get(texts().size() - 1).matches("Hello\\s+A local page\\.\\s*"));
    }
}
