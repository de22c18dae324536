/*
 * Overrides serve so the content server offers a copy of the bundled data plus two written files.
 * One is a form config whose Send button is checked by the confirmfields validator, configured in
 * required.json. The other is required.json itself, naming the field and its error message. The
 * test launches the app first and then starts the form activity directly with action and parameter
 * extras. It presses Send with the field empty, expecting an alert and no toast, then fills the
 * field and expects the toast.
 */
package se.lanteno.dynapp.view.form.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import se.lanteno.dynapp.AppTestBase;
import se.lanteno.dynapp.DynappActivity;
import se.lanteno.dynapp.server.ContentServer;

/**
 * A form button with a "confirmfields" validator on one field: it refuses the field empty.
 */
public class FormValidationTest extends AppTestBase {

    /**
     * Gives each test a new directory that is removed after it, so the written configs do not leak
     * into other tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Serves the bundled data and a form whose button is validated by required.json. */
    @Override
    protected ContentServer serve() throws Exception {
        File data = copyData(folder.newFolder("data"));
        write(new File(data, "config-required.json"), "{\"scrollfield\":[{\"type\":\"inputtext\",\"key\":\"name\",\"label\":\"Name\"}],"
                + "\"bottomfield\":[{\"type\":\"button\",\"label\":\"Send\",\"validation\":{\"validator\":\"confirmfields\",\"config\":\"required.json\"},"
                + "\"action\":\"toast\",\"parameter\":\"Sent\"}]}");
        write(new File(data, "required.json"), "{\"field\":\"name\",\"confirmfield\":\"name\",\"errormessage\":\"Name is required\"}");
        // The server answers on port 18080 from the copied data folder and the stub home folder;
        // start returns the running server.
        return new ContentServer(18080, data, new File("stubs/server/home")).start();
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void anEmptyRequiredFieldIsRefusedWithTheMessageAndAFilledOneSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        host.launchApp(); // syncs the form
        // The extras name the action and its parameter, so the form opens with the written config
        // as a menu row would open it.
        host.launch(new Intent(app, DynappActivity.class).putExtra("action", "view-form-input").putExtra("parameter", "config-required.json"));
        host.click("Send");
        assertEquals("Name is required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No toast shows that the button's action did not run while validation failed.
        assertNull(ShadowToast.getLatestToast());

        // Dismisses the alert before typing, so the next Send is checked against the filled field.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        find(host.top().getWindow().getDecorView(), EditText.class).setText("Ada");
        host.click("Send");
        assertEquals("Sent", ShadowToast.getTextOfLatestToast());
    }
}
