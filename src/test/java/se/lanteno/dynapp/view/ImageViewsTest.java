/*
 * Opens view-image, view-info and view-info-popup. It checks that the zoomable image has read its
 * data item and that the info actions show the about dialog with its texts.
 */
package se.lanteno.dynapp.view;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.b.a.a.SubsamplingScaleImageView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import se.lanteno.dynapp.AppTestBase;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.host.Host;

/** view-image, view-info, view-info-popup. */
public class ImageViewsTest extends AppTestBase {

    /**
     * The latest dialog must show exactly these three texts, in this order.
     */
    private void assertAboutDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Dynapp", "Demo", "Team"), Host.texts(dialog.getWindow().getDecorView()));
    }

    @Test
    public void imageShowsTheDataItemZoomable() throws Exception {
        open("view-image");
        ViewGroup content = (ViewGroup) host.top().findViewById(R.id.content);
        SubsamplingScaleImageView image = (SubsamplingScaleImageView) content.getChildAt(0);
        // A getSWidth of 48 shows the image data was read, not just that the view was created.
        assertEquals(48, image.getSWidth());
    }

    @Test
    public void infoButtonOpensTheInfoPopupOfTheItem() throws Exception {
        open("view-info");
        View information = host.top().findViewById(R.id.information);
        information.performClick();
        // Settling lets the dialog from the click be shown before it is checked.
        host.settle();
        assertAboutDialog();
    }

    @Test
    public void infoPopupShowsTitleCopyrightAndCredits() throws Exception {
        open("view-info-popup");
        assertAboutDialog();
    }
}
