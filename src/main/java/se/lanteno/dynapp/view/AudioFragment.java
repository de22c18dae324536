/*
 * Plays one audio file named by the fragment's content data item, with a single button that
 * switches between playing from the start and pausing. onCreate builds and prepares the
 * MediaPlayer before onCreateView runs. onCreateView wires the button only if a player exists and
 * otherwise disables the button. The completion callback and onPause reset the button icon, and
 * onDestroy stops and releases the player.
 */
package se.lanteno.dynapp.view;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.ViewCreator;

public class AudioFragment extends DynappBaseFragment implements MediaPlayer.OnCompletionListener {

	/**
	 * Builds the fragment through prepareFragment and places it in the detail affinity by default.
	 */
	public static class Creator implements ViewCreator {

		@Override
		public AudioFragment create(Action action) {
			return (AudioFragment) prepareFragment(new AudioFragment(), action);
		}

		@Override
		public ViewAffinity defaultAffinity() {
			return ViewAffinity.DETAIL;
		}

	}

	private static final String TAG = AudioFragment.class.getSimpleName();
	
	/**
	 * Stays null when the file is unavailable or failed to load, and onCreateView relies on that
	 * to disable the button.
	 */
	MediaPlayer mediaPlayer;

	
	ImageView playStop;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			// While this activity is shown, the hardware volume keys then adjust the music stream.
			getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
			String path = getContentDataItem();
			// A missing file is not an error here: the player simply stays null.
			if (getDataProvider().available(path)) {
				FileInputStream fis = new FileInputStream(getDataProvider().getPath(path));
				try {
					getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
					mediaPlayer = new MediaPlayer();
					// The player is given the stream's file descriptor and prepared synchronously,
					// before the stream is closed in finally.
					mediaPlayer.setDataSource(fis.getFD());
					mediaPlayer.prepare();
					mediaPlayer.setOnCompletionListener(this);
				} finally {
					fis.close();
				}
			}
		} catch (IOException e) {
			// On failure, any partly built player is released and dropped, so the button ends up
			// disabled.
			Log.e(TAG, "Failed to load audio.", e);
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer=null;
		}	
	}



	@Override
	public void onPause() {
		super.onPause();
		// Pausing on leave keeps the position, but the next button press seeks back to 0 anyway.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			playStop.setImageResource(R.drawable.ic_media_play);
		}
	}



	@Override
	public void onDestroy() {

		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View child = super.onCreateView(inflater, container, savedInstanceState);
		
		ViewGroup contentParent = (ViewGroup)child.findViewById(R.id.content);
		View layout = inflater.inflate(R.layout.audio, contentParent, true);

		getTheme().setBackgroundColor(getActivity(), layout, "tint");
		

		playStop = (ImageView) layout.findViewById(R.id.playStop);
		
		if (mediaPlayer != null) {
			playStop.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
						playStop.setImageResource(R.drawable.ic_media_play);
					} else {
						// Starting always seeks to 0, so pressing after a pause plays again from
						// the beginning.
						mediaPlayer.seekTo(0);
						mediaPlayer.start();
						playStop.setImageResource(R.drawable.ic_media_stop);
					}		
				}} );
		} else {
			playStop.setEnabled(false);
		}
		
		
		return addHeaderAndFooter(child);
	}



	/**
	 * Resets the icon once playback ends, so the next press replays the file.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {

		playStop.setImageResource(R.drawable.ic_media_play);
	}
	
}
