/*
 * Runs the in-app actions the root rows offer. Each test starts from a freshly launched root
 * activity, clicks a row by its label or calls handle with an action and a parameter. It then
 * checks the resulting toast, dialog, media player, form value or opened activity. handle's
 * boolean tells whether the action was handled, so several tests also check false cases such as an
 * empty or malformed parameter.
 */
package se.lanteno.dynapp.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.AppTestBase;
import se.lanteno.dynapp.DynappActivity;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.host.Host;
import se.lanteno.dynapp.statistics.StatsRegister;
import se.lanteno.dynapp.view.form.Field;

/** The root rows that act inside the app. */
public class AppActionsTest extends AppTestBase {

    private Activity root;

    @Before
    public void launch() throws Exception {
        // Runs before each test, so every test starts from its own root activity.
        root = host.launchApp();
    }

    private static List<String> texts(Dialog dialog) {
        return Host.texts(dialog.getWindow().getDecorView());
    }

    @Test
    public void playaudioPlaysTheLocalSoundUnlessTheRingerIsSilent() throws Exception {
        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Collects the shadow of every MediaPlayer the app creates, so an empty list means no
        // sound was started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Every source reports a length of 60000 ms, which lets the shadow player prepare and
        // start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        AudioManager audio = root.getSystemService(AudioManager.class);

        // With the ringer silent, the click creates no player at all.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        host.click("playaudio");
        assertTrue(players.isEmpty());

        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        host.click("playaudio");
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // A sound file that does not exist is not handled.
        assertFalse(handle("playaudio", "missing.wav"));
    }

    @Test
    public void openlockAsksForTheCodeOnceThenRunsTheUnlockAction() throws Exception {
        host.click("openlock");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("0000");
        // The code 0000 is rejected with the wrong_code toast.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals(root.getString(R.string.wrong_code), ShadowToast.getTextOfLatestToast());

        host.click("openlock");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("1234");
        // The code 1234 is accepted and the unlock action's toast runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals("Unlocked", ShadowToast.getTextOfLatestToast());

        // Toasts are reset so the last assertion sees only a toast from the third click.
        ShadowToast.reset();
        int dialogs = ShadowDialog.getShownDialogs().size();
        host.click("openlock");
        // Once unlocked, no further dialog is shown and the unlock action runs directly.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals("Unlocked", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openlockOnTheDeviceLockRunsTheUnlockActionOnlyOnceConfirmed() throws Exception {
        // Copies the served data to a temporary directory and adds a lock file whose inputtype
        // unlockdevice hands the check to the device lock.
        File data = copyData(Files.createTempDirectory("data").toFile());
        Files.write(new File(data, "lock-device.json").toPath(),
                "{\"inputtype\":\"unlockdevice\",\"realm\":\"device\",\"unlockaction\":{\"action\":\"toast\",\"parameter\":\"Unlocked\"}}".getBytes("UTF-8"));
        serve(data, new File("stubs/server/home"));
        // Launched again so the root activity runs against the newly served data.
        root = host.launchApp();
        // The device is marked secure so the keyguard's confirm-credential screen is used.
        shadowOf(root.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);

        // Cancel first, then OK. A cancelled confirmation leaves no toast, and only an OK result
        // runs the unlock action.
        for (int result : new int[] { Activity.RESULT_CANCELED, Activity.RESULT_OK }) {
            assertTrue(handle("openlock", "lock-device.json"));
            Intent confirm = host.outside.get(host.outside.size() - 1);
            assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, confirm.getAction());
            shadowOf(root).receiveResult(confirm, result, null);
            host.settle();
            assertEquals(result == Activity.RESULT_OK ? "Unlocked" : null, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void toastShowsTheParameterResolvedAgainstTheContent() throws Exception {
        host.click("toast");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        // $name is resolved against the content JSON given to the builder.
        assertTrue(new Action.Builder().setAction("toast").setParameter("$name").setContent("{\"name\":\"Ada\"}").buildAndHandle(root));
        assertEquals("Ada", ShadowToast.getTextOfLatestToast());
        assertFalse(handle("toast", ""));
    }

    @Test
    public void showDialogShowsTitleAndMessageOrPlainText() throws Exception {
        host.click("show-dialog");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Title, message and the OK button text, in that order.
        assertEquals(List.of("Info", "Done", root.getString(android.R.string.ok)), texts(dialog));
        // A plain string parameter is shown as the dialog's text.
        assertTrue(handle("show-dialog", "Plain"));
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Plain"));
    }

    @Test
    public void dismissDialogClosesTheOpenDialogView() throws Exception {
        // With no dialog view open, there is nothing to dismiss.
        assertFalse(handle("dismiss-dialog", null));
        host.click("view-info-popup");
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertTrue(handle("dismiss-dialog", null));
        assertFalse(popup.isShowing());
    }

    @Test
    public void sequenceRunsItsActionsInOrderUntilOneFails() throws Exception {
        host.click("sequence");
        assertEquals("One", ShadowToast.getTextOfLatestToast());
        // The empty toast in the middle fails, so the sequence stops there: A was shown and C
        // never is.
        assertFalse(handle("sequence", "[{\"action\":\"toast\",\"parameter\":\"A\"},{\"action\":\"toast\",\"parameter\":\"\"},{\"action\":\"toast\",\"parameter\":\"C\"}]"));
        assertEquals("A", ShadowToast.getTextOfLatestToast());
        // An object rather than an array is not handled.
        assertFalse(handle("sequence", "{}"));
    }

    @Test
    public void logOnlyRecordsTheAction() throws Exception {
        host.click("log");
        // The collected statistics report includes the logged action as JSON.
        assertTrue(StatsRegister.getInstance(root).getAllCollected().getReport(root).toString()
                .contains("{\"action\":\"log\",\"parameter\":\"seen\""));
    }

    private Field nameField() {
        // The form field tagged name in the top activity's window.
        return (Field) host.top().getWindow().getDecorView().findViewWithTag("name");
    }

    @Test
    public void resetValuesClearsTheKeptFormAndTheOpenOne() throws Exception {
        host.click("view-form-input");
        nameField().setValue("Ada");
        // Closing the form keeps the entered value for the next time the form opens.
        host.top().finish();
        host.settle();
        host.click("view-form-input");
        assertEquals("Ada", nameField().getValue());

        // reset-values names the form's config file and also clears the value in the form that is
        // open.
        assertTrue(handle("reset-values", "config-form.json"));
        assertEquals("", nameField().getValue());
        host.top().finish();
        host.settle();
        host.click("view-form-input");
        assertEquals("", nameField().getValue());
    }

    @Test
    public void handleLinkRunsTheActionOfTheMatchingRuleWithTheUrl() throws Exception {
        host.click("handle-link");
        // The new activity carries the matched action in its fullAction extra.
        Action opened = host.top().getIntent().getParcelableExtra("fullAction");
        assertEquals(DynappActivity.class, host.top().getClass());
        assertEquals("view-web", opened.getAction());
        assertEquals("https://example.org/page", opened.getParameter());

        int activities = host.activities.size();
        // An address that matches no rule is still handled, but it opens no new activity.
        assertTrue(handle("handle-link", "https://other.example/page"));
        assertEquals(activities, host.activities.size());
    }
}
