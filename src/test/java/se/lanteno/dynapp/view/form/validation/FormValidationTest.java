package se.lanteno.dynapp.view.form.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import se.lanteno.dynapp.DynappActivity;
import se.lanteno.dynapp.host.Host;
import se.lanteno.dynapp.server.ContentServer;

/**
 * A form button with a "confirmfields" validator on one field: it refuses the field empty.
 */
@RunWith(RobolectricTestRunner.class)
public class FormValidationTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Host host = new Host();
    private ContentServer server;

    /** Serves the bundled data and a form whose button is validated by required.json. */
    @Before
    public void startServer() throws Exception {
        File data = folder.newFolder("data");
        for (File file : new File("src/main/assets/dynapp/data").listFiles()) {
            Files.copy(file.toPath(), new File(data, file.getName()).toPath());
        }
        write(new File(data, "config-required.json"), "{\"scrollfield\":[{\"type\":\"inputtext\",\"key\":\"name\",\"label\":\"Name\"}],"
                + "\"bottomfield\":[{\"type\":\"button\",\"label\":\"Send\",\"validation\":{\"validator\":\"confirmfields\",\"config\":\"required.json\"},"
                + "\"action\":\"toast\",\"parameter\":\"Sent\"}]}");
        write(new File(data, "required.json"), "{\"field\":\"name\",\"confirmfield\":\"name\",\"errormessage\":\"Name is required\"}");
        server = new ContentServer(18080, data, new File("stubs/server/home")).start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static EditText input(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = input(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void anEmptyRequiredFieldIsRefusedWithTheMessageAndAFilledOneSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        host.launchApp(); // syncs the form
        host.launch(new Intent(app, DynappActivity.class).putExtra("action", "view-form-input").putExtra("parameter", "config-required.json"));
        host.click("Send");
        assertEquals("Name is required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(ShadowToast.getLatestToast());

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        input(host.top().getWindow().getDecorView()).setText("Ada");
        host.click("Send");
        assertEquals("Sent", ShadowToast.getTextOfLatestToast());
    }
}
