package se.lanteno.dynapp;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.lanteno.dynapp.host.Host;
import se.lanteno.dynapp.server.ContentServer;

/** J60: mark-read, mark-unread and reset-unread-count, seen on a list with unread badges. */
@RunWith(RobolectricTestRunner.class)
public class UnreadCountTest {

    private ContentServer server;
    private final Host host = new Host();

    @Before
    public void start() throws Exception {
        server = new ContentServer().start();
    }

    @After
    public void stop() {
        server.stop();
    }

    private void handle(String action, String parameter) throws Exception {
        new Action.Builder().setAction(action).setParameter(parameter).buildAndHandle(host.top());
        host.settle();
    }

    /** The titles of the rows that show their badge. */
    private List<String> unread() {
        ListView list = (ListView) host.top().findViewById(android.R.id.list);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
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
        new Action.Builder().setAction("view-list").setConfiguration("{\"content\":\"items.json\",\"layout\":{\"cell\":\"row\"},"
                + "\"itembindings\":[{\"view\":\"title\",\"source\":\"$title\"}],\"itembadge\":{\"type\":\"unread\",\"value\":\"$id\"}}")
                .buildAndHandle(host.top());
        host.settle();
        assertEquals(List.of("One", "Two"), unread());
        handle("mark-read", "1");
        assertEquals(List.of("Two"), unread());
        handle("mark-unread", "1");
        assertEquals(List.of("One", "Two"), unread());
        handle("reset-unread-count", "items.json");
        assertEquals(List.of(), unread());
    }
}
