/*
 * Opens view-stack and view-segments through the shared test base and checks the views placed in
 * the top activity. The stack must hold its two views in order, one below the other, with the
 * image decoded. The segments toolbar must switch which of the list and the grid is on screen.
 */
package se.lanteno.dynapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import se.lanteno.dynapp.AppTestBase;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.host.Host;

/**
 * view-stack, view-segments: views that hold other views. Native graphics: the stacked
 * image view decodes its image from the file URI as a device does.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContainerViewsTest extends AppTestBase {

    @Test
    public void stackShowsItsViewsOneBelowTheOther() throws Exception {
        open("view-stack");
        ViewGroup stack = (ViewGroup) host.top().findViewById(R.id.stackContainer);
        assertEquals(2, stack.getChildCount());
        // The first stacked view holds its image in its content group, and that image must have
        // been decoded.
        ViewGroup image = (ViewGroup) stack.getChildAt(0).findViewById(R.id.content);
        assertNotNull(((ImageView) image.getChildAt(0)).getDrawable());
        // The second child starting at or below the first one's bottom means the two don't
        // overlap.
        assertTrue(stack.getChildAt(1).getTop() >= stack.getChildAt(0).getBottom());
        assertTrue(Host.texts(stack.getChildAt(1)).toString(), Host.texts(stack.getChildAt(1)).contains("One"));
    }

    @Test
    public void segmentsSwitchTheViewFromTheToolbar() throws Exception {
        open("view-segments");
        List<String> texts = Host.texts(host.top().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("A", "B", "One", "Two")));
        View list = host.top().findViewById(android.R.id.list);
        View grid = host.top().findViewById(R.id.grid);
        // getGlobalVisibleRect returns false for a view with no part on screen, so at first only
        // the list shows and the grid is hidden.
        assertTrue(list.getGlobalVisibleRect(new Rect()));
        assertFalse(grid.getGlobalVisibleRect(new Rect()));
        host.click("B");
        assertTrue(grid.getGlobalVisibleRect(new Rect()));
        assertFalse(list.getGlobalVisibleRect(new Rect()));
        // After the click on B, the second segment's radio button is the checked one.
        assertTrue(((RadioButton) ((ViewGroup) host.top().findViewById(R.id.segmentedController)).getChildAt(1)).isChecked());
    }
}
