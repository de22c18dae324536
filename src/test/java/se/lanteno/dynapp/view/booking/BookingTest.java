/*
 * Opens view-booking, checks the schedule text, then taps "Add booking", which shows the form in a
 * dialog. The test fills the name field and presses Book. It then reads the last request the
 * content server received and checks that its JSON body holds the typed name and the title of the
 * page shown ("Monday").
 */
package se.lanteno.dynapp.view.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import se.lanteno.dynapp.AppTestBase;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.host.Host;
import se.lanteno.dynapp.server.ContentServer;

/** view-booking and its dialog view-booking-form. */
public class BookingTest extends AppTestBase {

    @Test
    public void bookingShowsTheScheduleAndBooksThePageShownWithItsForm() throws Exception {
        open("view-booking");
        List<String> texts = Host.texts(host.top().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("09:00 free"));
        host.click("Add booking");
        // The form lives in the latest dialog's window, not the activity's, so the local find
        // searches it instead of host.click.
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(Host.texts(form).toString(), Host.texts(form).contains("Name"));
        ((EditText) form.findViewWithTag("name").findViewById(R.id.value)).setText("Ada");
        find(form, "Book").performClick();
        host.settle();
        // Takes the last recorded request as the booking, so the booking must be the final request
        // made before this line.
        ContentServer.Request booked = server.received.get(server.received.size() - 1);
        assertEquals("dataobjects/messages", booked.path);
        JSONObject booking = new JSONObject(booked.body());
        assertEquals("Ada", booking.getString("name"));
        assertEquals("Monday", booking.getString("title"));
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text, checking a view
     * before its children. Unlike the host's search, it does not skip invisible views. It returns
     * null when nothing matches, so a caller that clicks the result then fails with a
     * NullPointerException.
     */
    private static View find(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
