/*
 * Drives MediaPlayerService through mediaplayer actions whose parameter is a JSON command, and
 * checks the service's status JSON, its player's state and its foreground state. Opening
 * mediaplayer queues one track. Play moves that track from the playlist into current and starts
 * the player in the foreground. Pause pauses the player and leaves the foreground.
 */
package se.lanteno.dynapp.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.AppTestBase;

/** The background audio player, driven by "mediaplayer" actions. */
public class MediaPlayerServiceTest extends AppTestBase {

    @Before
    public void clipsLastAMinute() throws Exception {
        // Robolectric's shadow player needs media info for each data source. Here every source
        // gets a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private void command(String command) throws Exception {
        // The command is spliced into the parameter JSON, so play becomes an object with command
        // set to play.
        new Action.Builder().setAction("mediaplayer").setParameter("{\"command\":\"" + command + "\"}").buildAndHandle(host.top());
        host.settle();
    }

    @Test
    public void queuedTrackPlaysInTheForegroundAndPauses() throws Exception {
        open("mediaplayer");
        // host.services gives the started service instance, looked up by its class.
        MediaPlayerService service = (MediaPlayerService) host.services.get(MediaPlayerService.class);
        JSONObject status = service.getStatus();
        assertEquals("stopped", status.getString("status"));
        assertEquals(1, status.getJSONArray("playlist").length());

        command("play");
        status = service.getStatus();
        assertEquals("playing", status.getString("status"));
        // Play takes the one queued track off the playlist, which empties it, and makes that track
        // current.
        assertEquals("data-items:/ding.wav", status.getJSONObject("current").getString("uri"));
        assertEquals(0, status.getJSONArray("playlist").length());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.player).getState());
        // The service runs in the foreground under the notification id 1195372.
        assertEquals(1195372, shadowOf(service).getLastForegroundNotificationId());

        command("pause");
        assertEquals("paused", service.getStatus().getString("status"));
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(service.player).getState());
        // Pausing also stops foreground state, not just the player.
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void aPauseWhileNothingPlaysLetsTheNextPlayStartTheQueuedTrack() throws Exception {
        open("mediaplayer");
        MediaPlayerService service = (MediaPlayerService) host.services.get(MediaPlayerService.class);
        // A pause before anything plays must leave the queue intact, so the next play still starts
        // the queued track.
        command("pause");
        command("play");
        assertEquals("playing", service.getStatus().getString("status"));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.player).getState());
    }
}
