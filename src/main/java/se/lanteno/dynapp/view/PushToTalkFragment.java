/*
 * Records microphone audio while a button is held and uploads the recording to a configured
 * backend. onCreateView reads the backend name, path, user and button text from the configuration,
 * themes the button and registers this fragment as its touch listener. A press starts a new
 * MediaRecorder that writes AAC audio in an MPEG-4 container to a timestamped .m4a file in the
 * cache directory. A release schedules the stop 500 ms later, and a new press before then runs the
 * pending stop at once, so the earlier clip is uploaded before the next one begins.
 */
package se.lanteno.dynapp.view;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.UI;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.ViewCreator;
import se.lanteno.dynapp.backend.BackendActionRouter;
import se.lanteno.dynapp.binder.DateFormatHelper;
import se.lanteno.dynapp.binder.ValueResolver;
import se.lanteno.dynapp.helper.MediaRecorderHelper;
import se.lanteno.dynapp.view.backend.Backend;

public class PushToTalkFragment extends DynappBaseFragment implements View.OnTouchListener {
	private static final String TAG = PushToTalkFragment.class.getSimpleName();
	
	private String backendName;
	private String path;
	private String user;
	private String name;
	private String buttonText;
	private FrameLayout contentFrame;
	private Button pushtotalkButton;
	private MediaRecorder mediaRecorder;
	private File tmpRecordingFile;
	private boolean isRecording = false;
	private long startTime;
	private final Handler stopHandler = new Handler();
	/**
	 * Holds the delayed stop scheduled on release, or null when none is waiting. It clears itself
	 * when it runs.
	 */
	private Runnable pendingStop;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Log.d(TAG, "Start recording");
			// The pending stop is removed from the handler before it is run directly, so it cannot
			// run a second time later.
			if (pendingStop != null) {
				stopHandler.removeCallbacks(pendingStop);
				pendingStop.run();
			}
			startRecording();
		} else if (MotionEvent.ACTION_UP == event.getAction()) {
			Log.d(TAG, "Stop recording");
			// A failed start leaves isRecording false, so releasing the button then schedules
			// nothing.
			if (isRecording) {
				//Stop the recording after 500ms
				pendingStop = new Runnable() {
					public void run() {pendingStop = null;
						stopRecording();
					}
				};
				stopHandler.postDelayed(pendingStop, 500);
			}
		}
		// Returning false does not consume the event, so the button still handles it and shows its
		// pressed state.
		return false;
	}

	final void stopRecording() {
		// Measured when the delayed stop runs, so the value includes the 500 ms tail. A 3-second
		// hold gives about 3500 ms, which is uploaded as 3.5 seconds.
		long duration = System.currentTimeMillis() - startTime;
		
		if (mediaRecorder != null) {
			try {	
				mediaRecorder.stop();
				mediaRecorder.reset();
				mediaRecorder.release();
				
				Backend backend = BackendActionRouter.getInstance(getActivity()).buildBackend(backendName, null);
				// Path and user are resolved against the current content at upload time, not when
				// the configuration is read.
				String readPath = ValueResolver.getValue(getActivity(), path, getContentObject());
				String readUser = ValueResolver.getValue(getActivity(), user, getContentObject());
				isRecording = false;
				
				MediaRecorderHelper.uploadMediaFile(getActivity(), tmpRecordingFile, backend, readPath, readUser, duration / 1000.0F);

			} catch (RuntimeException e) {
				mediaRecorder.release();
				isRecording = false;
				tmpRecordingFile.delete();
				Log.e(TAG, "No valid audio file recorded", e);
			}
		} else {
			isRecording = false;
		}
	}

	@SuppressWarnings("deprecation")
	private void startRecording() {
		// A recording that is still running is discarded and its file deleted before the new
		// recorder replaces it.
		if (isRecording && mediaRecorder != null) {
			mediaRecorder.reset();
			mediaRecorder.release();
			tmpRecordingFile.delete();
		}

		mediaRecorder = new MediaRecorder();
		tmpRecordingFile = getTempFile();
		try {
			// The setup calls run in this order: source, format, encoder, output file, then
			// prepare and start.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setOutputFile(tmpRecordingFile.getCanonicalPath());
			mediaRecorder.prepare();
			mediaRecorder.start();
			isRecording = true;
		} catch (IOException e) {
			Log.e(TAG, "Failed to record to " + tmpRecordingFile, e);
			mediaRecorder.reset();
			mediaRecorder.release();
		} catch (RuntimeException e) {
			Log.e(TAG, "Failed to record to " + tmpRecordingFile, e);
			mediaRecorder.reset();
			mediaRecorder.release();
			isRecording = false;
		}

		// Set even when the start fails, in which case no stop is scheduled, so the value goes
		// unused.
		startTime = System.currentTimeMillis();
	}
	
	private File getTempFile() {
		Date date = new Date();
		// Names have one-second resolution, so two recordings started within the same second get
		// the same file name.
		DateFormat format = DateFormatHelper.getDateFormatter("yyyy-MM-dd'T'HH:mm:ss");
		String tmpFileName = format.format(date) + ".m4a";
		Log.d(TAG, "File with filename: " + tmpFileName);
		
		File outputDir = getActivity().getCacheDir(); 
		File outputFile = new File(outputDir, tmpFileName);
	    outputFile.deleteOnExit();
		return outputFile;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		contentFrame = (FrameLayout) view.findViewById(R.id.content);
		FrameLayout innerContent = (FrameLayout) inflater.inflate(R.layout.pushtotalk_layout, contentFrame, true);
		pushtotalkButton = (Button) innerContent.findViewById(R.id.pushToTalkButton);
		pushtotalkButton.setOnTouchListener(this);
		
		JSONObject configuration = getConfiguration();
		if (configuration != null) {
			backendName = configuration.optString("backend", "default");
			this.path = configuration.optString("path");
			this.user = configuration.optString("user");
			// optString returns an empty string for a missing key, so when a configuration exists
			// the button text is always set, possibly to empty.
			this.name = configuration.optString("name");
			this.buttonText = configuration.optString("text");
		}

		theme(innerContent);
		
		return addHeaderAndFooter(view);
	}

	private void theme(FrameLayout innerContent) {
		Theme theme = getTheme();
		
		Button button = (Button) innerContent.findViewById(R.id.pushToTalkButton);
		if(buttonText != null){
			button.setText(buttonText);	
		}
		button.setTextColor(theme.getColor("pttButtonText"));
		theme.setFont(button, "pttButtonText");
		
		// The pressed state is added before the wildcard because the first matching state wins,
		// and the wildcard matches every state.
		StateListDrawable drawable = new StateListDrawable();
		
		Drawable drawablePressed = theme.getBackground(getActivity(), "pttButtonColorPressed");
		drawable.addState(new int[] { android.R.attr.state_pressed }, drawablePressed);
		
		Drawable drawableMiss = theme.getBackground(getActivity(), "pttButtonColor");
		drawable.addState(StateSet.WILD_CARD, drawableMiss);
		
		UI.setBackground(button, drawable);
	}
	
	public static class Creator implements ViewCreator {
		@Override
		public PushToTalkFragment create(Action action) {
			return (PushToTalkFragment) prepareFragment(new PushToTalkFragment(), action);
		}
		
		@Override
		public ViewAffinity defaultAffinity() {
			// By default the view opens in the detail pane.
			return ViewAffinity.DETAIL;
		}
	}
}
