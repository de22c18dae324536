/*
 * Plays a single video in a VideoView and keeps playback running across configuration changes. The
 * fragment asks to be retained, so onCreateView either builds a new VideoView wrapped in a
 * MutableContextWrapper or moves the existing one into the new layout and points its context at
 * the new activity. reloadContent resolves the content reference through the data provider or
 * parses it as a URI and hands it to the VideoView. onPrepared then hides the progress bar, seeks
 * to a restored position or applies the autoplay setting, and attaches a fresh MediaController.
 * onSaveInstanceState stores the playback position under "currentTime" for the next onCreateView.
 */
package se.lanteno.dynapp.view;

import android.content.MutableContextWrapper;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.IOException;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.ViewCreator;

public class VideoFragment extends DynappBaseFragment implements MediaPlayer.OnPreparedListener {

    private static final String TAG = VideoFragment.class.getSimpleName();

    private VideoView videoView;
    private MediaController mediaController;
    /**
     * -1 means no saved position; otherwise milliseconds restored from the saved state.
     */
    private int currentTime = -1;
    /**
     * Looked up again in each onCreateView, so it always belongs to the current layout.
     */
    ProgressBar progressBar;

    @Override
    public void onPrepared(MediaPlayer mp) {
        progressBar.setVisibility(View.GONE);
        boolean play = true;
        // With a restored position playback always resumes, whatever autoplay says.
        if(currentTime != -1) {
            mp.seekTo(currentTime);
        } else if(getConfiguration() != null){
            // autoplay defaults to true, and playback also starts when there is no configuration.
            play = getConfiguration().optBoolean("autoplay", true);
        }
        if(play) {
            mp.start();
        }
        attachMediaController();
        if(!play) {
            // When playback does not start, the controls are shown so the user can start it.
            mediaController.show();
        }
    }

    private void attachMediaController() {
        // Unanchors the old controller before it is replaced.
        if(mediaController != null) {
            mediaController.setAnchorView(null);
        }
        mediaController = new MediaController(getActivity());
        // Keeps the screen on while the controller view is shown.
        mediaController.setKeepScreenOn(true);
        videoView.setMediaController(mediaController);
        mediaController.setAnchorView(videoView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Nested fragments cannot be retained and throw here; such a fragment is recreated and
            // its video loaded again.
            setRetainInstance(true);
        } catch (IllegalStateException ex) {
            // Ignored
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // videoView is set in onCreateView, which runs before the state is saved.
        outState.putInt("currentTime", videoView.getCurrentPosition());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean setup = true;
        View v = super.onCreateView(inflater, container, savedInstanceState);
        View videoContainer = inflater.inflate(R.layout.video_layout,
                (ViewGroup)v.findViewById(R.id.content), true);
        // A retained instance keeps its VideoView. It is moved from the old container into the new
        // one, with the new activity as its context, and the content is not reloaded, so playback
        // is not restarted.
        if(videoView != null) {
            ((FrameLayout)videoView.getParent())
                    .removeView(videoView);
            ((MutableContextWrapper)videoView.getContext()).setBaseContext(getActivity());
            // A controller exists only once onPrepared has run, so only then is a new one attached
            // to the moved view.
            if(mediaController != null) {
                attachMediaController();
            }
            setup = false;
        } else {
            // The wrapper lets a later rotation swap the base context to the new activity without
            // recreating the view.
            videoView = new VideoView(new MutableContextWrapper(getActivity()));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            videoView.setLayoutParams(layoutParams);
        }
        ((FrameLayout)videoContainer.findViewById(R.id.videoContainer)).addView(videoView, 0);
        progressBar = (ProgressBar)videoContainer.findViewById(R.id.progress);
        // VideoView.setOnInfoListener and MEDIA_INFO_VIDEO_RENDERING_START need API 17; below that
        // only onPrepared hides the progress bar.
        if (Build.VERSION.SDK_INT >= 17) {
            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    switch(what) {
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            progressBar.setVisibility(View.VISIBLE);
                            return true;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            progressBar.setVisibility(View.GONE);
                            return true;
                        default:
                            // Other info events are reported as not handled.
                            return false;
                    }
                }
            });
        }
        if(savedInstanceState != null) {
            // Seeks before any reload; onPrepared seeks again to the same position once the player
            // is ready.
            currentTime = savedInstanceState.getInt("currentTime", -1);
            if(currentTime != -1) {
                videoView.seekTo(currentTime);
            }
        }
        if(setup) {
            // Only a newly created VideoView loads content; a moved one keeps playing what it had.
            reloadContent();
        }
        return addHeaderAndFooter(v);
    }

    protected void reloadContent() {
        final String data = getContentReference();
        if(TextUtils.isEmpty(data)) {
            Log.w(TAG, "No content");
        } else {
            Uri uri = null;
            videoView.setOnPreparedListener(this);
            // The data provider is tried first; otherwise the reference itself is parsed as a URI.
            if(getDataProvider().available(data)) {
                try {
                    uri = getDataProvider().getUri(data);
                } catch (IOException e) {
                    Log.e(TAG, "Could not load video", e);
                }
            } else {
                uri = Uri.parse(data);
            }
            if(uri != null) {
                videoView.setVideoURI(uri);
                if (Build.VERSION.SDK_INT >= 17) {
                    // Shown only where the info listener exists to hide it again on rendering
                    // start.
                    progressBar.setVisibility(View.VISIBLE);
                }
            } else {
                // Reached when the data provider threw while resolving the reference.
                Toast.makeText(getActivity(), "Could not play video: " + data, Toast.LENGTH_LONG).show();
            }
        }
    }

    public static class Creator implements ViewCreator {
        @Override
        public VideoFragment create(Action action) {
            return (VideoFragment) DynappBaseFragment.prepareFragment(new VideoFragment(), action);
        }
        @Override
        public ViewAffinity defaultAffinity() {
            return ViewAffinity.DETAIL;
        }
    }

}
