/*
 * Holds application-wide state: the ApplicationEventBus that each DynappActivity wraps, one
 * reusable MediaPlayer, and a synchronized current-activity slot. ACRA crash reports are sent
 * silently as JSON by HTTP PUT, and not in dev mode.
 */
package se.lanteno.dynapp;

import android.app.Application;
import android.media.MediaPlayer;
import android.support.v4.app.al;

import com.karumi.dexter.b_2;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender$Method;
import org.acra.sender.HttpSender$Type;

import se.lanteno.dynapp.event.ApplicationEventBus;
import se.lanteno.dynapp.event.EventBus;
import se.lanteno.dynapp.event.EventBusHelper;
import se.lanteno.dynapp.event.EventBusProvider;

@ReportsCrashes(formUri = "https://crash-reports.example/report/",
        mode = ReportingInteractionMode.SILENT,
        reportType = HttpSender$Type.JSON,
        httpMethod = HttpSender$Method.PUT,
        sendReportsInDevMode = false
        )

public class DynappApplication extends Application implements EventBusProvider {
    MediaPlayer mediaPlayer = null;

    private ApplicationEventBus eventBus;

    @Override
    public void onCreate() {
        super.onCreate();
        eventBus = new ApplicationEventBus();

        // The following line triggers the initialization of ACRA
        ACRA.init(this);
        Localization.init(this);
        b_2.a(this);
    }

    /**
     * After playback completes, the listener stops and releases the player and clears the field,
     * so the next call builds a new one; any reference a caller kept is then released. Otherwise
     * the existing player is stopped and reset before it is returned.
     */
    public MediaPlayer resetAndGetSharedMediaPlayer() {
        if ( mediaPlayer == null ) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            });
        } else {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
        return mediaPlayer;
    }

    private al currentActivity;

    public synchronized al getCurrentActivity(){
        return currentActivity;
    }

    public synchronized void setCurrentActivity(al activity){
        currentActivity= activity;
    }

    /**
     * Clears the slot only if it still holds this same instance, so a late removal from an older
     * screen leaves a newer one's registration in place.
     */
    public synchronized void removeCurrentActivity(al activity){
        if(activity.equals(currentActivity)){
            currentActivity = null;
        }
    }

    @Override
    public EventBus getEventBus() {
        // Returns EMPTY_BUS before onCreate has created the bus.
        return eventBus != null ? eventBus : EventBusHelper.EMPTY_BUS;
    }
}
