/*
 * Drives view-form-input from the launcher list. The required and name validators block sending,
 * while a valid name is posted as JSON to dataobjects/messages and a "Sent" toast appears. Typed
 * values survive closing and reopening the form. Picking from a dropdown keeps the form open and
 * fills a field linked to it. posted keeps only the requests sent to the messages path, and
 * openName clicks the row and returns the name field's editor.
 */
package se.lanteno.dynapp.view.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import se.lanteno.dynapp.AppTestBase;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.server.ContentServer;

/** view-form-input with its field validators. */
public class FormTest extends AppTestBase {

    private List<ContentServer.Request> posted() {
        // Filtering by path keeps other requests the app makes out of the count.
        return server.received.stream().filter(request -> "dataobjects/messages".equals(request.path)).toList();
    }

    private EditText openName() throws Exception {
        host.click("view-form-input");
        // A field is found by a tag equal to its key, with its editor under R.id.value.
        return (EditText) host.top().getWindow().getDecorView().findViewWithTag("name").findViewById(R.id.value);
    }

    @Test
    public void formSendsTheValuesOnlyWhenTheFieldsAreValid() throws Exception {
        host.launchApp();
        EditText name = openName();
        View form = host.top().getWindow().getDecorView();
        // An alpha of 255 means the label and button texts are drawn fully opaque.
        assertEquals(255, Color.alpha(((TextView) form.findViewWithTag("name").findViewById(R.id.label)).getCurrentTextColor()));
        assertEquals(255, Color.alpha(find(form, ButtonField.class).getCurrentTextColor()));
        host.click("Send");
        // An empty field fails the required check first; "<Ada>" then fails the name check, and
        // nothing is posted until a name passes both.
        assertEquals("This field is required", String.valueOf(name.getError()));
        name.setText("<Ada>");
        host.click("Send");
        assertEquals("Value is not a valid name.", String.valueOf(name.getError()));
        assertTrue(posted().isEmpty());
        name.setText("Ada Lovelace");
        host.click("Send");
        assertEquals(1, posted().size());
        assertEquals("Ada Lovelace", new JSONObject(posted().get(0).body()).getString("name"));
        assertEquals("Sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formKeepsTheValuesTypedWhenOpenedAgain() throws Exception {
        host.launchApp();
        openName().setText("Ada");
        // Back finishes the form and settling destroys it, so the value seen after reopening must
        // be kept outside the activity.
        host.top().onBackPressed();
        host.settle();
        assertEquals("Ada", openName().getText().toString());
    }

    @Test
    public void choosingADropdownItemKeepsTheFormWithAFieldLinkedToIt() throws Exception {
        // A two-item list, a dropdown config binding each item's title, and a form whose "picked"
        // text field takes its value from the local value keyed "country".
        put("countries.json", "{\"items\":[{\"title\":\"Sweden\"},{\"title\":\"Norway\"}]}");
        put("config-countries.json", "{\"content\":\"countries.json\",\"itembindings\":[{\"view\":\"title\",\"source\":\"$title\"}]}");
        put("config-form.json", "{\"scrollfield\":[{\"type\":\"inputdropdown\",\"key\":\"country\",\"config\":\"config-countries.json\"},"
                + "{\"type\":\"inputtext\",\"key\":\"picked\",\"label\":\"Picked\",\"value\":{\"type\":\"local\",\"value\":\"country\"}}]}");
        host.launchApp();
        host.click("view-form-input");
        Spinner spinner = find(host.top().getWindow().getDecorView(), Spinner.class);
        // Index 1 selects "Norway"; the form must still be on top, showing that choice and the
        // linked field's label.
        spinner.setSelection(1);
        host.settle();
        assertTrue(texts().toString(), texts().containsAll(List.of("Norway", "Picked")));
    }
}
