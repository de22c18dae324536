/*
 * Exercises the contact card dialog opened from the launcher list. The host records intents meant
 * for other apps in host.outside instead of running them, so the test reads the last one after
 * each tap. The first test checks the title and rows, then the "Add contact" button and the first
 * row. The second replaces contact.json before launch to check how extra fields map to
 * contact-insert extras.
 */
package se.lanteno.dynapp.view.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.ContactsContract;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import se.lanteno.dynapp.AppTestBase;
import se.lanteno.dynapp.host.Host;

/** The contact card dialog. */
public class ContactDialogTest extends AppTestBase {

    @Test
    public void contactDialogListsTheContactAndRunsItsRows() throws Exception {
        host.launchApp();
        // Registers a placeholder dialer activity with a default-category ACTION_DIAL filter for
        // tel data, so a dial intent resolves on Robolectric's package manager.
        ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Main");
        shadowOf(host.top().getPackageManager()).addActivityIfNotPresent(dialer);
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        shadowOf(host.top().getPackageManager()).addIntentFilterForActivity(dialer, dial);
        host.click("view-contact-dialog");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Support", shadowOf(dialog).getTitle().toString());
        List<String> texts = Host.texts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("+46123456", "Phone", "help@example.org", "E-mail", "Add contact")));

        // The positive button sends an ACTION_INSERT on the contacts URI; the plain "phone" and
        // "email" keys are the values of the contact-insert PHONE and EMAIL constants.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        Intent insert = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, insert.getData());
        assertEquals("+46123456", insert.getStringExtra("phone"));
        assertEquals("help@example.org", insert.getStringExtra("email"));

        // Opens the dialog again and taps item 0, the phone row, which should hand over a dial
        // intent for the tel: URI of the number.
        host.click("view-contact-dialog");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        host.settle();
        Intent call = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+46123456", call.getDataString());
    }

    @Test
    public void addContactTakesTheMobileAddressAndJobTitle() throws Exception {
        // Writes a contact.json with mobile, address and job title before launch, so the app's
        // dialog is built from it.
        put("contact.json", "{\"title\":\"Support\",\"phone\":\"+46123456\",\"mobile\":\"+46701234\","
                + "\"address\":\"Storgatan 1\",\"jobtitle\":\"Manager\"}");
        host.launchApp();
        host.click("view-contact-dialog");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        Intent insert = host.outside.get(host.outside.size() - 1);
        // Mobile goes to SECONDARY_PHONE, address to POSTAL and jobtitle to JOB_TITLE.
        assertEquals("+46701234", insert.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));
        assertEquals("Storgatan 1", insert.getStringExtra(ContactsContract.Intents.Insert.POSTAL));
        assertEquals("Manager", insert.getStringExtra(ContactsContract.Intents.Insert.JOB_TITLE));
    }
}
