/*
 * Opens the layout views, which place other views or cells, and checks what each shows and where.
 * Views are found from the screen that open() returns or from the top activity's window.
 * assertShows and all() search the view tree, and the split and vertical layouts are checked by
 * pixel positions.
 */
package se.lanteno.dynapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import se.lanteno.dynapp.AppTestBase;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.host.Host;

/** The views that lay out other views or cells. */
public class LayoutViewsTest extends AppTestBase {

    /**
     * Passes when every given text is shown under view, in any order, with other texts allowed.
     */
    private static void assertShows(View view, String... texts) {
        List<String> shown = Host.texts(view);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(texts)));
    }

    @Test
    public void splitShowsTheAccessoryListAboveTheWebPage() throws Exception {
        View screen = open("view-split");
        View accessory = screen.findViewById(R.id.accessoryview);
        View main = screen.findViewById(R.id.mainview);
        assertShows(accessory, "One");
        assertTrue(shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/page.html"));
        assertEquals(200, accessory.getHeight());
        // The accessory is exactly 200 pixels tall, and the main pane starts one pixel below its
        // bottom.
        assertEquals(accessory.getBottom() + 1, main.getTop());
    }

    @Test
    public void splitWithOneSideConfiguredShowsItBesideTheEmptyPane() throws Exception {
        host.launchApp();
        // Only the accessory side is configured.
        openJson("{'action':'view-split','config':{'accessoryview':{'action':'view-list','parameter':'config-items.json'}}}");
        View screen = host.top().getWindow().getDecorView();
        assertShows(screen.findViewById(R.id.accessoryview), "One", "Two");
        ViewGroup main = screen.findViewById(R.id.mainview);
        // The unconfigured main pane holds a single child with no text.
        assertEquals(1, main.getChildCount());
        assertTrue(Host.texts(main).isEmpty());
    }

    @Test
    public void linearLayoutShowsItsChildViews() throws Exception {
        View screen = open("view-linear-layout");
        assertShows(screen, "One", "Two");
        assertTrue(shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/page.html"));
    }

    /** Native graphics: the legacy shadows can't decode an ImageView's file URI on SDK 35. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void verticalLayoutStacksTheImageAndTheCount() throws Exception {
        View screen = open("view-vertical-layout");
        assertEquals("2", ((TextView) screen.findViewById(R.id.count)).getText().toString());
        // getLocationOnScreen fills in x and then y; only y, at index 1, is compared.
        int[] imageAt = new int[2];
        int[] countAt = new int[2];
        for (View view : all(screen, ImageView.class)) {
            // Only an ImageView holding a BitmapDrawable counts as the image; if none does,
            // imageAt stays at 0 and the check below fails.
            if (((ImageView) view).getDrawable() instanceof BitmapDrawable) {
                view.getLocationOnScreen(imageAt);
            }
        }
        screen.findViewById(R.id.count).getLocationOnScreen(countAt);
        // The image must lie below the screen's top edge and above the count.
        assertTrue(imageAt[1] > 0 && imageAt[1] < countAt[1]);
    }

    /**
     * Collects view and all of its descendants that are of type, depth first, each parent before
     * its children.
     */
    private static List<View> all(View view, Class<?> type) {
        List<View> views = new ArrayList<View>();
        if (type.isInstance(view)) {
            views.add(view);
        }
        // The instanceof test in the loop condition stops the descent at leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views.addAll(all(((ViewGroup) view).getChildAt(i), type));
        }
        return views;
    }

    @Test
    public void cellWrapperShowsTheContentInItsCellAndRunsItsActionOnATap() throws Exception {
        open("view-cell-wrapper");
        host.click("Dynapp");
        // The toast shows that the cell's action ran on the tap.
        assertEquals("Demo", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gridPagerShowsTheItemsOnOnePage() throws Exception {
        View screen = open("view-grid-pager");
        assertShows(screen, "One", "Two");
        // A single page in the pager's adapter holds both items.
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewPager)).getAdapter().getCount());
    }
}
