/*
 * Builds cells directly with the CellBuilder that CellBuilderFactory gives for a launched
 * activity, outside any list. It checks that the tile and row entries of cells.json become,
 * respectively, a vertical LinearLayout holding tagged image and title views and a tagged
 * TextView, and that an unknown cell name or view type raises the builder's own exception.
 */
package se.lanteno.dynapp.cell.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import se.lanteno.dynapp.AppTestBase;

/**
 * The dynamic cells of cells.json (named by root.json "dynamiccells") built into views by their "type".
 */
public class CellBuilderTest extends AppTestBase {

    @Test
    public void cellsAreBuiltByTypeAndUnknownOnesRefused() throws Exception {
        Activity activity = host.launchApp();
        CellBuilder builder = CellBuilderFactory.getInstance(activity);
        // Used only as the parent argument of each build call.
        FrameLayout parent = new FrameLayout(activity);

        LinearLayout tile = (LinearLayout) builder.createCell(activity, "tile", parent);
        assertEquals(LinearLayout.VERTICAL, tile.getOrientation());
        assertEquals(2, tile.getChildCount());
        assertTrue(tile.getChildAt(0) instanceof ImageView);
        // Views are found later by these tags, which come from the names in cells.json.
        assertEquals("image", tile.getChildAt(0).getTag());
        assertEquals("title", tile.getChildAt(1).getTag());
        View row = builder.createCell(activity, "row", parent);
        assertTrue(row instanceof TextView);
        assertEquals("title", row.getTag());

        // canCreateCell reports the unknown name without throwing, unlike createCell below.
        assertFalse(builder.canCreateCell("nothing"));
        try {
            builder.createCell(activity, "nothing", parent);
            fail("a cell that cells.json lacks");
        } catch (NoCellConfigurationException expected) {
        }
        try {
            // createView builds from a raw JSON node, so an unknown type fails there with
            // InvalidCellConfigurationException rather than the missing-cell exception.
            builder.createView(activity, new JSONObject("{\"type\":\"hologram\"}"), parent, null, 0);
            fail("a view type no builder has");
        } catch (InvalidCellConfigurationException expected) {
        }
    }
}
