package se.lanteno.dynapp.view;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.b.a.a.SubsamplingScaleImageView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.host.Host;
import se.lanteno.dynapp.server.ContentServer;

/** J80 view-image, J81 view-info, J82 view-info-popup. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewsTest {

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

    private void assertAboutDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Dynapp", "Demo", "Team"), Host.texts(dialog.getWindow().getDecorView()));
    }

    @Test
    public void imageShowsTheDataItemZoomable() throws Exception {
        host.launchApp();
        host.click("view-image");
        ViewGroup content = (ViewGroup) host.top().findViewById(R.id.content);
        SubsamplingScaleImageView image = (SubsamplingScaleImageView) content.getChildAt(0);
        assertEquals(48, image.getSWidth());
    }

    @Test
    public void infoButtonOpensTheInfoPopupOfTheItem() throws Exception {
        host.launchApp();
        host.click("view-info");
        View information = host.top().findViewById(R.id.information);
        information.performClick();
        host.settle();
        assertAboutDialog();
    }

    @Test
    public void infoPopupShowsTitleCopyrightAndCredits() throws Exception {
        host.launchApp();
        host.click("view-info-popup");
        assertAboutDialog();
    }
}
