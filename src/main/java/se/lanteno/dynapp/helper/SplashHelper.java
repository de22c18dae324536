package se.lanteno.dynapp.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.app.ae;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.statistics.StatsRegister;
import se.lanteno.dynapp.util.SoundUtil;

/**
 * Helper to create and handle splash screen views.
 */
public class SplashHelper {
    private static final String TAG = SplashHelper.class.getSimpleName();
    final ae activity;
    MediaPlayer mediaPlayer;

    /**
     * Create a SplashHelper for the provided activity.
     */
    public SplashHelper(ae activity) {
        this.activity = activity;
    }

    /**
     * Show a splash screen with the help of the splash property file specified by splashFile. splashFile could either be a json array of splashes to
     * display or a Splash pointer json file including property groups.
     *
     * @param splashFile
     *            the file that contains either an array with all the splashes or pointers to all the different property groups containing all the
     *            splashes to display.
     */
    public boolean showSplash(String splashFile) {

        // Create a ImageView
        final ImageView view = new ImageView(activity);

        // Disable click on splash image so the user can't click away from splash image.
        view.setOnClickListener(new View.OnClickListener() {

            // The empty listener consumes taps so they don't reach views under the splash.
            @Override
            public void onClick(View v) {

            }
        });

        // The length of the splash time when splash was loaded
        int splashTimeOnWhenLoaded = 1000;

        // Settings for the screen
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Load splash
        DataProvider provider = new DataProvider(activity);
        String orderSettings = "random";

        JSONArray jsonArray = null;
        try {
            final JSONObject parent = new JSONObject(provider.getString(splashFile));

            // Get order setting
            orderSettings = parent.optString("order", orderSettings);

            // Get array of splashes
            String content = parent.getString("content");
            try {
                // "content" is first loaded as a resource name. If it can't be loaded, it is
                // parsed as an inline JSON array instead.
                jsonArray = new JSONArray(provider.getString(content));
            } catch (IOException e) {
                jsonArray = new JSONArray(content);
            }

            // Get sound for splash
            String splashSoundFile = parent.optString("sound");

            // The length of the splash time
            double splashTimeOn = parent.optDouble("delay", 1);
            // "delay" is in seconds (default 1): 2.5 becomes 2500 ms.
            splashTimeOnWhenLoaded = (int) (1000 * splashTimeOn);

            // optString never returns null, so availability of the sound is decided by
            // provider.available. The sound is only prepared here. It starts when the slide-out
            // begins.
            if (splashSoundFile != null && provider.available(splashSoundFile) && SoundUtil.shouldPlaySound(activity)) {
                // Start playing sound and set the stream so the volume is correct
                activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                mediaPlayer = new MediaPlayer();
                FileInputStream stream = new FileInputStream(provider.getPath(splashSoundFile));
                try {
                    mediaPlayer.setDataSource(stream.getFD());
                } finally {
                    stream.close();
                }
                mediaPlayer.prepare();
            }
        } catch (JSONException e) {
            // This is reached when the file is not an object with a valid "content", so the whole
            // file is read as a bare array of splashes. An "order" value already read is kept.
            try {
                jsonArray = new JSONArray(provider.getString(splashFile));
            } catch (Exception exception) {
                Log.e(TAG, "Could not load splash", exception);
                return false;
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not load splash " + splashFile, e);
            return false;
        }

        try {
            final String splashToShow;
            // Any order other than "ordered" picks randomly. An empty array throws here, from
            // nextInt(0) or from the modulo by zero, and the method returns false.
            if ("ordered".equals(orderSettings)) {
                splashToShow = jsonArray.getString(getIndexAndIncrement(jsonArray.length()));
            } else {
                splashToShow = jsonArray.getString(new Random().nextInt(jsonArray.length()));
            }
            Uri uri = provider.getUri(splashToShow);
            view.setImageURI(uri);

            StatsRegister.getInstance(activity).registerActionNow("show-splash", splashToShow);

            // Add view
            ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
            root.addView(view);

            // Schedule task to hide splash
            final Timer timer = new Timer();
            // The timer runs on a background thread, so the view work is posted to the UI thread.
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    timer.cancel();
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Horizontal slide out animation
                            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.slide_out_left);
                            anim.setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {
                                    // Start playing sound
                                    if (mediaPlayer != null) {
                                        mediaPlayer.start();
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
                                    root.removeView(view);
                                    // The message check runs only after the splash is gone.
                                    DynappMessageHelper.displayMessageIfChanged(activity, new DataProvider(activity));
                                }
                            });
                            view.startAnimation(anim);
                        }
                    });
                }
            }, splashTimeOnWhenLoaded);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Could not load splash", e);
            return false;
        }

    }

    /**
     * Release resources kept by this helper.
     */
    public void release() {
        // After the first call the player is null, so repeated calls do nothing.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Get and increment splash index.
     */
    private int getIndexAndIncrement(int max) {
        // One stored index is shared by every ordered splash file. The read index is reduced
        // modulo max, so a shrunken array still gets a valid index: stored 5 with 3 splashes shows
        // index 2 and stores 0.
        SharedPreferences preferences = activity.getSharedPreferences("splashpreferences", Context.MODE_PRIVATE);
        int index = preferences.getInt("index", 0);
        preferences.edit().putInt("index", (index + 1) % max).commit();

        return index % max;
    }

}
