package se.lanteno.dynapp.action;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Set;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.IO;
import se.lanteno.dynapp.util.SetUtil;
import se.lanteno.dynapp.util.SoundUtil;

public class PlayAudioActionHandler extends BaseActionHandler {

    public final static String PLAY_AUDIO = "playaudio";
    
    private static final String TAG = PlayAudioActionHandler.class.getSimpleName();
    
    private static final Set supportedActions = SetUtil.with(
        PLAY_AUDIO);
    
    @Override
    protected boolean checkedHandle(Context context, Action action) {
        String path = null;
        boolean handled = false;
        
        // The action name is checked again, so only "playaudio" plays.
        if (!PLAY_AUDIO.equals(action.getAction())) {
            return false;
        }
        
        if (TextUtils.isEmpty(action.getParameter())) {
            return false;
        }
        
        String url = action.getParameter();
        DataProvider dataProvider = new DataProvider(context);
        // Only files already available locally are played. Nothing is fetched here.
        if (url != null && dataProvider.available(url)) {
            path = url;
        } else {
            return false;
        }
        
        // SoundUtil can veto playback, which counts as unhandled.
        if (!SoundUtil.shouldPlaySound(context)) {
            return false;
        }
        // The shared player is reset before reuse. A null player leaves the action unhandled.
        MediaPlayer mp = SoundUtil.resetAndGetSharedMediaPlayer(context);
        if (mp != null) {
            // Lets the hardware volume keys control music volume while this activity is in front.
            if (context instanceof Activity) {
                ((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
            }
            FileInputStream inputStream = null;
            try {
                // Plays from the local file's descriptor. prepare() blocks, and an unreadable file
                // ends in the IOException branch.
                inputStream = new FileInputStream(dataProvider.getPath(path));
                mp.setDataSource(inputStream.getFD());
    
                mp.prepare();
                mp.start();
                handled = true;
            }
            catch (IOException e) {
                Log.e(TAG, "Could not play sound: " + action.getParameter(), e);
            }
            finally {
                IO.closeQuietly(inputStream);
            }
        }
        return handled;
    }

    @Override
    public Set supportedActions() {
        return supportedActions;
    }
}
