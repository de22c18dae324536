/*
 * Opens the app's shell views through the test base and checks what the top window shows after the
 * host settles the app. The ticker test first makes the window visible, then advances the main
 * looper's clock. The toolbar and dialog tests click rows and inspect toasts or dialogs. The
 * tablet test sets wide-screen qualifiers before launch, so the root list gets a detail pane
 * beside it.
 */
package se.lanteno.dynapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.view.ViewGroup;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.AppTestBase;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.host.Host;

/** view-ticker, view-toolbar, view-wrapper-dialog, the empty detail pane. */
public class ShellViewsTest extends AppTestBase {

    /** Shows the top window as a device does; Robolectric leaves its visibility GONE. */
    private void showWindow() throws Exception {
        // Calls the non-public dispatchAppVisibility on the top activity's view root through
        // reflection, then settles so that work posted by the visibility change runs before the
        // test reads any texts.
        Object root = host.top().getWindow().getDecorView().getViewRootImpl();
        Method visibility = root.getClass().getDeclaredMethod("dispatchAppVisibility", boolean.class);
        visibility.setAccessible(true);
        visibility.invoke(root, true);
        host.settle();
    }

    @Test
    public void tickerShowsOneItemAtATimeAndMovesOn() throws Exception {
        open("view-ticker");
        showWindow();
        assertTrue(texts().toString(), texts().contains("One"));
        assertFalse(texts().toString(), texts().contains("Two"));
        // Moves the main looper's clock five seconds ahead, so delayed messages due by then run;
        // the test expects the ticker to have replaced "One" with "Two" within that time.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(5));
        assertTrue(texts().toString(), texts().contains("Two"));
        assertFalse(texts().toString(), texts().contains("One"));
    }

    @Test
    public void toolbarShowsAButtonPerMenuItemThatRunsItsAction() throws Exception {
        open("view-toolbar");
        assertTrue(texts().toString(), texts().containsAll(List.of("Items", "Page", "Hello")));
        host.click("Hello");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrapperDialogShowsTheConfiguredViewAndAnyViewWithDialogAffinity() throws Exception {
        Activity root = host.launchApp();
        host.click("view-wrapper-dialog");
        // The same activity stays on top because the view opens in a dialog on the root, not in a
        // new activity.
        assertEquals(root, host.top());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<String> texts = Host.texts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("One", "Two")));

        dialog.dismiss();
        host.settle();
        // Builds an action by hand with dialog affinity, here view-list with config-items.json, to
        // show that an ordinary view also opens in a dialog over the root.
        new Action.Builder().setAction("view-list").setParameter("config-items.json").setAffinity(ViewAffinity.DIALOG).buildAndHandle(root);
        host.settle();
        assertEquals(root, host.top());
        texts = Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("One", "Two")));
    }

    @Test
    public void tabletShowsAnEmptyDetailPaneBesideTheRootList() throws Exception {
        // Qualifiers must be set before launchApp, so the activity inflates with the wide-screen
        // resources that hold the detail pane.
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp");
        host.launchApp();
        ViewGroup pane = (ViewGroup) host.top().findViewById(R.id.detail_pane);
        // The cast chain expects the pane's first child to have a LayerDrawable background whose
        // layer 0 is a PaintDrawable; any other structure fails with a ClassCastException.
        PaintDrawable background = (PaintDrawable) ((LayerDrawable) pane.getChildAt(0).getBackground()).getDrawable(0);
        assertEquals(0xFFF2F2F2, background.getPaint().getColor());
        Activity root = host.top();
        host.click("view-ticker");
        // On the wide screen a clicked row keeps the root activity on top and shows its view
        // inside the pane.
        assertEquals(root, host.top());
        assertTrue(Host.texts(pane).toString(), Host.texts(pane).contains("One"));
    }
}
