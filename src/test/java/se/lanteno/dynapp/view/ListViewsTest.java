/*
 * Opens the list, grid and table views and checks their texts in exact order. It also checks the
 * list's image and the grid's two-column layout.
 */
package se.lanteno.dynapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.GridView;
import android.widget.ImageView;

import java.util.Arrays;

import org.junit.Test;

import se.lanteno.dynapp.AppTestBase;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.host.Host;

/** view-list, view-grid, view-table: the items of items.json in cells, a grid and a table. */
public class ListViewsTest extends AppTestBase {

    @Test
    public void listShowsACellForEachItem() throws Exception {
        // Exact order: the view's title first, then one text per item.
        assertEquals(Arrays.asList("Items", "One", "Two"), Host.texts(open("view-list")));
        // The cell view tagged image must have a drawable.
        assertNotNull(((ImageView) host.top().findViewById(R.id.content).findViewWithTag("image")).getDrawable());
    }

    @Test
    public void gridShowsTheCellsWholeInTwoColumns() throws Exception {
        assertEquals(Arrays.asList("Items", "One", "Two"), Host.texts(open("view-grid")));
        GridView grid = (GridView) host.top().findViewById(R.id.grid);
        assertEquals(2, grid.getNumColumns());
        // Equal tops put the first two cells side by side in one row.
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(1).getTop());
    }

    @Test
    public void tableShowsTheHeaderAndAColumnForEachBinding() throws Exception {
        // The header Title and Place come first, then each item's title and place.
        assertEquals(Arrays.asList("Table", "Title", "Place", "One", "Shop", "Two", "Cafe"), Host.texts(open("view-table")));
    }
}
