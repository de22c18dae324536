package se.lanteno.dynapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.host.Host;
import se.lanteno.dynapp.server.ContentServer;

/** J74 view-list, J75 view-grid, J76 view-table: the items of items.json in cells, a grid and a table. */
@RunWith(RobolectricTestRunner.class)
public class ListViewsTest {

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

    private List<String> open(String row) throws Exception {
        host.launchApp();
        host.click(row);
        return Host.texts(host.top().getWindow().getDecorView());
    }

    @Test
    public void listShowsACellForEachItem() throws Exception {
        assertEquals(Arrays.asList("Items", "One", "Two"), open("view-list"));
        assertNotNull(((ImageView) host.top().findViewById(R.id.content).findViewWithTag("image")).getDrawable());
    }

    @Test
    public void gridShowsTheCellsWholeInTwoColumns() throws Exception {
        assertEquals(Arrays.asList("Items", "One", "Two"), open("view-grid"));
        GridView grid = (GridView) host.top().findViewById(R.id.grid);
        assertEquals(2, grid.getNumColumns());
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(1).getTop());
    }

    @Test
    public void tableShowsTheHeaderAndAColumnForEachBinding() throws Exception {
        assertEquals(Arrays.asList("Table", "Title", "Place", "One", "Shop", "Two", "Cafe"), open("view-table"));
    }
}
