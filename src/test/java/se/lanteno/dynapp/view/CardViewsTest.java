package se.lanteno.dynapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import se.lanteno.dynapp.AppTestBase;
import se.lanteno.dynapp.R;

/**
 * view-page, view-popup, view-slideshow. Native graphics: the slideshow's ImageView decodes
 * the image from its file URI as a device does.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardViewsTest extends AppTestBase {

    @Test
    public void pageShowsACardForEachItemAndSwipesToTheNext() throws Exception {
        open("view-page");
        assertTrue(texts().toString(), texts().contains("One"));
        assertFalse(texts().toString(), texts().contains("Two"));
        ViewPager pager = (ViewPager) host.top().findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        host.settle();
        assertTrue(texts().toString(), texts().contains("Two"));
        assertFalse(texts().toString(), texts().contains("One"));
        // The built-in card draws its texts in the theme's colours, which must not be transparent.
        openJson("{'action':'view-page','config':{'content':'items.json','layout':{'cell':'page-card'},"
                + "'itembindings':[{'view':'fronttitle','source':'$title'},{'view':'frontsubtitle','source':'$name'}]}}");
        assertEquals(255, Color.alpha(((TextView) host.top().findViewById(R.id.fronttitle)).getCurrentTextColor()));
        assertEquals(255, Color.alpha(((TextView) host.top().findViewById(R.id.frontsubtitle)).getCurrentTextColor()));
    }

    @Test
    public void popupShowsTheItemsInTurn() throws Exception {
        open("view-popup");
        String shown = texts().contains("One") ? "One" : "Two";
        String next = shown.equals("One") ? "Two" : "One";
        assertTrue(texts().toString(), texts().contains(shown) && !texts().contains(next));
        // pop down, hidden 1 s, pop up, up 2 s: at most 4 s until the next item shows
        for (int i = 0; i < 8 && !texts().contains(next); i++) {
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(500));
        }
        assertTrue(texts().toString(), texts().contains(next) && !texts().contains(shown));
        // The built-in popup draws its texts in the theme's colours, which must not be transparent.
        openJson("{'action':'view-popup','config':{'popups':[{'layout':{'cell':'popup-default'},'content':'items.json',"
                + "'itembindings':[{'view':'title','source':'$title'},{'view':'subtitle','source':'$name'}]}]}}");
        View popup = host.top().findViewById(R.id.popupContainer);
        assertEquals(255, Color.alpha(((TextView) popup.findViewById(R.id.title)).getCurrentTextColor()));
        assertEquals(255, Color.alpha(((TextView) popup.findViewById(R.id.subtitle)).getCurrentTextColor()));
    }

    @Test
    public void slideshowShowsTheImage() throws Exception {
        open("view-slideshow");
        ImageSwitcher switcher = (ImageSwitcher) host.top().findViewById(R.id.imageSwitcher);
        BitmapDrawable image = (BitmapDrawable) ((ImageView) switcher.getCurrentView()).getDrawable();
        assertEquals(48, image.getBitmap().getWidth());
    }
}
