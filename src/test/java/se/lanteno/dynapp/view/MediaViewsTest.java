/*
 * Checks the audio, video and push-to-talk views with Robolectric's media shadows. Every clip is
 * made to last a minute, so playback can be run to its end by idling the main looper. The video
 * test hands a prepared MediaPlayer of its own to the view's listener. The push-to-talk test
 * writes the recorded file itself and reads the uploads from the server's request log.
 */
package se.lanteno.dynapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import se.lanteno.dynapp.AppTestBase;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.binder.DateFormatHelper;
import se.lanteno.dynapp.server.ContentServer;

/** Audio, video and push-to-talk. */
public class MediaViewsTest extends AppTestBase {

    /**
     * MediaInfo(60000, 0) gives every data source a 60000 ms duration and no preparation delay.
     */
    @Before
    public void clipsLastAMinute() throws Exception {
        // Every clip lasts a minute on this device.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(60000, 0));
    }

    /**
     * Drawables loaded from one resource share a ConstantState, so equal states mean the view
     * shows that resource.
     */
    private static boolean shows(ImageView view, int drawable) {
        return view.getDrawable().getConstantState().equals(view.getContext().getDrawable(drawable).getConstantState());
    }

    @Test
    public void audioPlaysTheItemOnATapUntilItEnds() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Each new MediaPlayer's shadow is collected, so the test can reach the player that the
        // view creates.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ImageView playStop = (ImageView) open("view-audio").findViewById(R.id.playStop);
        assertTrue(shows(playStop, R.drawable.ic_media_play));
        playStop.performClick();
        host.settle();
        assertEquals(State.STARTED, players.get(0).getState());
        assertTrue(shows(playStop, R.drawable.ic_media_stop));
        // A minute on the main looper is the clip's full length, so playback completes.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMinutes(1));
        assertEquals(State.PLAYBACK_COMPLETED, players.get(0).getState());
        assertTrue(shows(playStop, R.drawable.ic_media_play));
    }

    @Test
    public void videoStartsTheItemWhenPrepared() throws Exception {
        View screen = open("view-video");
        VideoView video = (VideoView) ((ViewGroup) screen.findViewById(R.id.videoContainer)).getChildAt(0);
        assertTrue(shadowOf(video).getVideoURIString(), shadowOf(video).getVideoURIString().endsWith("/ding.wav"));
        View progress = screen.findViewById(R.id.progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // A player of the test's own, prepared and then passed to the view's listener as if the
        // video had just prepared.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("ding.wav");
        player.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        assertEquals(State.STARTED, shadowOf(player).getState());
        // Preparation must also hide the progress view.
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void pushToTalkUploadsTheClipRecordedWhileTheButtonIsHeld() throws Exception {
        View button = open("view-ptt").findViewById(R.id.pushToTalkButton);
        String format = "yyyy-MM-dd'T'HH:mm:ss";
        // The press time to the second, taken just before the press.
        String before = DateFormatHelper.getDateFormatter(format).format(new Date());
        button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The recorder writes the clip to the file named by the time it started.
        for (String name : new String[] {before, DateFormatHelper.getDateFormatter(format).format(new Date())}) {
            // The clip is written under both the second before the press and the second after it,
            // so the file exists whichever of the two seconds the recorder used.
            Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".m4a").toPath(), "clip".getBytes());
        }
        // Releasing the button is what must lead to the uploads checked below.
        button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        host.settle();
        // Waits up to 10 s for each running thread of MediaRecorderHelper's anonymous class, so
        // all requests are in before they are read.
        for (Thread upload : Thread.getAllStackTraces().keySet()) {
            if (upload.getClass().getName().equals("se.lanteno.dynapp.helper.MediaRecorderHelper$1")) {
                upload.join(10000);
            }
        }
        List<ContentServer.Request> talk = server.received.stream().filter(request -> request.path.startsWith("dataobjects/talk/")).toList();
        // Three talk requests are expected: first the audio PUT, and third a PUT to the same
        // object path without /audio.m4a whose body holds a duration; the second is not checked.
        assertEquals(3, talk.size());
        assertEquals("PUT", talk.get(0).method);
        assertTrue(talk.get(0).path, talk.get(0).path.matches("dataobjects/talk/[^/]+/audio\\.m4a"));
        assertEquals("clip", talk.get(0).body());
        assertEquals("PUT", talk.get(2).method);
        assertEquals(talk.get(0).path.replace("/audio.m4a", ""), talk.get(2).path);
        assertTrue(talk.get(2).body(), talk.get(2).body().contains("\"duration\""));
    }
}
