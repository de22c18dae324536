/*
 * Checks unread badges on a list. The test opens items.json with a badge keyed by each item's id,
 * marks an item read and then unread, and finally resets the count. After each step it reads which
 * rows show their badge.
 */
package se.lanteno.dynapp;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import se.lanteno.dynapp.host.Host;

/** mark-read, mark-unread and reset-unread-count, seen on a list with unread badges. */
public class UnreadCountTest extends AppTestBase {

    /** The titles of the rows that show their badge. */
    private List<String> unread() {
        ListView list = (ListView) host.top().findViewById(android.R.id.list);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows currently laid out as children are checked. A row with no badge view, or
            // with the badge hidden, counts as read, and its first text is taken as its title.
            View badge = list.getChildAt(i).findViewById(R.id.badge);
            if (badge != null && badge.getVisibility() == View.VISIBLE) {
                titles.add(Host.texts(list.getChildAt(i)).get(0));
            }
        }
        return titles;
    }

    @Test
    public void readStateChangesTheUnreadBadgesOfTheList() throws Exception {
        host.launchApp();
        // The unread badge is keyed by $id, so mark-read with 1 affects the item titled One.
        new Action.Builder().setAction("view-list").setConfiguration("{\"content\":\"items.json\",\"layout\":{\"cell\":\"row\"},"
                + "\"itembindings\":[{\"view\":\"title\",\"source\":\"$title\"}],\"itembadge\":{\"type\":\"unread\",\"value\":\"$id\"}}")
                .buildAndHandle(host.top());
        host.settle();
        assertEquals(List.of("One", "Two"), unread());
        handle("mark-read", "1");
        assertEquals(List.of("Two"), unread());
        handle("mark-unread", "1");
        assertEquals(List.of("One", "Two"), unread());
        // reset-unread-count takes the content file rather than an item id, and it clears every
        // badge of that list.
        handle("reset-unread-count", "items.json");
        assertEquals(List.of(), unread());
    }
}
