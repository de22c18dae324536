/*
 * Plays a queue of audio tracks described by JSON objects, and can be started with commands or
 * bound for status. onStartCommand dispatches the commands. play() takes the next queued track,
 * chooses a data source by URI scheme (local data item, data object with proxy header, backend
 * download or plain URI) and prepares it asynchronously; onPrepared then starts playback and
 * records the duration. onCompletion and onError advance to the next track or stop. Backend
 * definitions are reloaded whenever the watched data group changes.
 */
package se.lanteno.dynapp.mediaplayer;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.cp;
import android.support.v4.content.r;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.AppConfig;
import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.OnGroupChanged;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.helper.ActivityHelper;
import se.lanteno.dynapp.view.backend.Backend;

public class MediaPlayerService extends Service implements OnCompletionListener, OnErrorListener, OnPreparedListener, OnGroupChanged {
	static final String TAG = MediaPlayerService.class.getSimpleName();
	/**
	 * The same receiver instance is passed with the filter before each download and is handed to
	 * r.a(service).a again in its own onReceive.
	 */
	private final AudioLoaded audioLoadedReceiver = new AudioLoaded(this);
	public static final String ACTION_AUDIO_LOADED = MediaPlayerService.class.getCanonicalName() + "-audioloaded";
	/**
	 * Random per-instance group id used to register with DataProvider and to listen for root.json
	 * and the backends resource.
	 */
	private final String group = UUID.randomUUID().toString();
	/**
	 * Raw queue of JSONObject track descriptions, each needing a "uri" string; play() casts polled
	 * items back to JSONObject.
	 */
	private Queue audioQueue = new LinkedList();
	private JSONObject currentTrack;
	private MediaPlayerState currentState;
	MediaPlayer player = null;
	/**
	 * Target of the download schemes; the path is always the cache file "tmpaudio", so each
	 * download overwrites the previous one.
	 */
	String temporaryAudioFile = null;
	private JSONObject backends;
	/**
	 * Set once the listener for the backends resource is registered, which stops later updates
	 * from registering it again.
	 */
	private String backendsResource = null;
	private boolean isInForeground;
	private final IBinder mediaPlayerBinder = new MediaPlayerBinder(this);

	@Override
	public void onGroupChanged(String group) {
		updateConfiguration();
	}
	
	private void updateConfiguration() {
		// Cleared first, so after a failed read it stays null and a later "backend" URI fails in
		// play() with a NullPointerException, logged as incomplete audio data.
		backends = null;
		try {
			DataProvider dataProvider = new DataProvider(this, group);
			JSONObject appConfiguration = new JSONObject(dataProvider.getString("root.json"));
			if (backendsResource == null) {
				backendsResource = appConfiguration.getString("backends");
				DataProvider.listenFor(this, group, backendsResource);
			}
			backends = new JSONObject(dataProvider.getString(appConfiguration.getString("backends")));
		} catch (JSONException e1) {
			Log.e(TAG, "Couldn't read appconfiguration.", e1);
		} catch (IOException e1) {
			Log.e(TAG, "Couldn't read appconfiguration.", e1);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The player may have been released and cleared by setStopState between prepareAsync and
		// this callback.
		if (player != null) {
			player.start();
			int duration = player.getDuration();
			try {
				// getDuration gives milliseconds, stored as a string, for example "183000", in the
				// track JSON that getStatus reports as "current".
				currentTrack.put("duration", Integer.toString(duration));
			} catch (JSONException e) {
				Log.e(TAG, "Couldn't set duration in JSON", e);				
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// State is cleared before play() is called because play() only loads a new track when the
		// state is NO_ACTIVE_AUDIO. reset keeps the player for reuse, and an empty queue releases
		// it through setStopState instead.
		currentState = MediaPlayerState.NO_ACTIVE_AUDIO;
		currentTrack = null;
		player.reset();
		if (audioQueue.isEmpty()) {
			setStopState();
		} else {
			play();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
			// The dead player is dropped, so play() creates a fresh one. The failed track is not
			// requeued, and playback moves on to the next item.
			player = null;
			currentTrack = null;
			currentState = MediaPlayerState.NO_ACTIVE_AUDIO;
			Log.e(TAG, "Media player server died");
			play();
		} else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
			// Just handle all media player errors the same way.
			if (extra == MediaPlayer.MEDIA_ERROR_IO) {
				Log.e(TAG, "Media file couldn't be played");
			} else if (extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
				Log.e(TAG, "Media file is malformed");
			} else if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
				Log.e(TAG, "Media file feature is unsupported");
			} else if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
				Log.e(TAG, "Media player timed out error");
			}
			// Goes through onCompletion, so the queue advances or playback stops.
			onCompletion(player);
		} else {
			// Returning false for other codes lets MediaPlayer call the completion listener
			// itself.
			return false;
		}
		return true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mediaPlayerBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if ("mediaplayerCommand".equals(intent.getAction())) {
				try {
					// A malformed "content" string throws JSONException, which is logged, and the
					// command is ignored.
					JSONObject data = new JSONObject(intent.getStringExtra("content"));
					String command = data.getString("command");
					if ("queue".equals(command)) {
						queue(data);
					} else if ("play".equals(command)) {
						play();
					} else if ("pause".equals(command)) {
						pause();
					} else if ("stop".equals(command)) {
						stop();
					} else if ("emptyqueue".equals(command)) {
						// Only the pending items are discarded; the current track keeps playing.
						this.audioQueue = new LinkedList();
					} else if ("queueatposition".equals(command)) {
						// Drops the first `position` queued items, stops the current track, then
						// plays the next one. For example, with queue [A,B,C] and position 2, A
						// and B are polled and C plays. If position is greater than or equal to
						// the queue length, playback simply stops.
						int position = data.getInt("position");
						for (int i = 0; i < position; i++) {
							if (audioQueue.isEmpty()) {
								break;
							}
							audioQueue.poll();
						}
						stop();
						if (!audioQueue.isEmpty()) {
							play();
						}
					} else if ("seekto".equals(command)) {
						int seekMsec = data.getInt("seektomsec");
						try {
							// The state becomes ACTIVE_AUDIO right after prepareAsync, so a seek
							// can reach a player that is still preparing; that is why
							// IllegalStateException is caught.
							if (player != null && currentState != MediaPlayerState.NO_ACTIVE_AUDIO) {
								player.seekTo(seekMsec);
							}
						} catch (IllegalStateException e) {
							Log.e(TAG, "MediaPlayer in illegal state for seekTo", e);
						}
					} else if ("setvolume".equals(command)) {
						if (player != null) {
							float volume = (float) data.getDouble("volume"); 
							// The same gain goes to both channels. The volume applies only to the
							// current player, and a player created after setStopState starts at
							// the default.
							player.setVolume(volume, volume);
						}
					}
				} catch (JSONException e) {
					Log.e(TAG, "Couldn't reconvert string to JSON", e);
				}
			}
		}
		// START_STICKY makes the system recreate the service after it is killed and redeliver
		// onStartCommand with a null intent, which the check above tolerates.
		return START_STICKY;
	}

	/**
	 * Only appends; nothing starts until a "play" command arrives.
	 */
	public void queue(JSONObject audioData) {
		audioQueue.add(audioData);
	}

	private void deleteCurrentTempFile() {
		if (temporaryAudioFile != null) {
			new File(temporaryAudioFile).delete();
			temporaryAudioFile = null;
		}
	}

	
	public void play() {
		// Nothing new is loaded while a track is loaded. A paused player resumes, a playing one is
		// left alone, and an empty queue with no track returns.
		if (audioQueue.isEmpty() || currentState != MediaPlayerState.NO_ACTIVE_AUDIO) {
			if (currentState == MediaPlayerState.PAUSED_ACTIVE_AUDIO) {
				player.start();
				currentState = MediaPlayerState.ACTIVE_AUDIO;
				setToForeground();
			}
			return;
		}
		if (player == null) {
			player = new MediaPlayer();
		}
		if (currentTrack == null) {
			try {
				// poll removes the track before loading, so a track whose setup throws below is
				// lost and the state stays NO_ACTIVE_AUDIO.
				final JSONObject audioData = (JSONObject) audioQueue.poll();
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setOnCompletionListener(this);
				player.setOnPreparedListener(this);
				player.setOnErrorListener(this);
				Uri resource = Uri.parse(audioData.getString("uri"));
				final String resourceScheme = resource.getScheme();
				if ("data-items".equals(resourceScheme)) {
					// The URI path is mapped to a local file through DataProvider; MediaPlayer
					// allows the descriptor to be closed once setDataSource returns.
					FileInputStream audioFile = new FileInputStream((new DataProvider(this)).getPath(resource.getPath()));
					try {
						player.setDataSource(audioFile.getFD());
					} finally {
						audioFile.close();
					}
					player.prepareAsync();
					currentTrack = audioData;
				} else if ("data-objects".equals(resourceScheme)) {
					// From API 14 setDataSource accepts request headers, so the data object is
					// streamed directly with the proxy auth header.
					if (Build.VERSION.SDK_INT >= 14) {
						AppConfig appConfig = AppConfig.readAppConfig(this);
						Uri uri = Uri.parse(appConfig.getEntityUrl(resource.getPath()));
						Map<String, String> headers = new HashMap<String, String>();
						Header proxyAuth = appConfig.getProxyAuth();
						headers.put(proxyAuth.getName(), proxyAuth.getValue());
						player.setDataSource(getBaseContext(), uri, headers);
						player.prepareAsync();
						currentTrack = audioData;
					} else {
						// Request headers can't be passed to the player here, so the audio is downloaded to a temporary file first.
						final String audioPath = resource.getPath();
						temporaryAudioFile = getCacheDir().getCanonicalPath() + "/tmpaudio";
						AppConfig appConfig = AppConfig.readAppConfig(this);
						FetchDataObjectJob fetchJob = new FetchDataObjectJob(temporaryAudioFile, audioPath, appConfig);
						// The task returns this intent with its success flag, and the
						// ACTION_AUDIO_LOADED filter links it to audioLoadedReceiver, which then
						// sets the file as the data source.
						Intent intent = new Intent(ACTION_AUDIO_LOADED);
						intent.putExtra("audioloaded", temporaryAudioFile);
						IntentFilter intentFilter = new IntentFilter(ACTION_AUDIO_LOADED);
						r.a(this).a(audioLoadedReceiver, intentFilter);
						new FetchAsyncTask(intent, this).execute(fetchJob);
						// The track is recorded and the state below becomes ACTIVE_AUDIO before
						// the download finishes.
						currentTrack = audioData;
					}
				} else if ("backend".equals(resourceScheme)) {
					final String file = resource.getPath();
					temporaryAudioFile = getCacheDir().getCanonicalPath() + "/tmpaudio";
					Backend backend = new Backend(backends.getString(resource.getAuthority()), null);
					FetchBackendJob fetchJob = new FetchBackendJob(temporaryAudioFile, backend, file, this);
					Intent intent = new Intent(ACTION_AUDIO_LOADED);
					intent.putExtra("audioloaded", temporaryAudioFile);
					IntentFilter intentFilter = new IntentFilter(ACTION_AUDIO_LOADED);
					r.a(this).a(audioLoadedReceiver, intentFilter);
					new FetchAsyncTask(intent, this).execute(fetchJob);
					currentTrack = audioData;
				} else {
					// Any other scheme, for example http or file, goes straight to the player.
					player.setDataSource(this, resource);
					player.prepareAsync();
					currentTrack = audioData;
				}
			} catch (NullPointerException e) {
				Log.e(TAG, "Incomplete audiodata", e);			
				return;
			} catch (JSONException e) {
				Log.e(TAG, "Could not parse JSON data for audio resource", e);			
				return;
			} catch (IOException e) {
				Log.e(TAG, "Could not play audio resource", e);			
				return;
			} catch (IllegalStateException e) {
				Log.e(TAG, "Media player in illegal state", e);			
				return;
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "Illegal argument when trying to use media player", e);
				return;
			} catch (SecurityException e) {
				Log.e(TAG, "Security exception when setting audio resource", e);
				return;
			}
		}
		currentState = MediaPlayerState.ACTIVE_AUDIO;
		setToForeground();
	}

	private void setToForeground() {
		if (!isInForeground) {
			// The notification is built once per foreground period; isInForeground stops repeated
			// startForeground calls until pause or stop clears it.
			cp builder = new cp(this);
			builder.a(R.drawable.icon);
			builder.a(getText(R.string.dynapp_audio));
			Intent notificationIntent = ActivityHelper.createActivityIntent(this);
			notificationIntent.addCategory(Intent.ACTION_MAIN);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | 
					Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// With FLAG_UPDATE_CURRENT, an existing pending intent with request code 0 gets this
			// intent's extras.
			PendingIntent pintent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.a(pintent);
			Notification notification = builder.a();
			startForeground(1195372, notification);
			isInForeground = true;
		}
	}

	/**
	 * Leaves the foreground and removes the notification; play() resumes a paused player and
	 * re-enters the foreground.
	 */
	public void pause() {
		if (player != null) {
			player.pause();
			currentState = MediaPlayerState.PAUSED_ACTIVE_AUDIO;
		}
		if (isInForeground) {
			stopForeground(true);
			isInForeground = false;
		}
	}

	public void stop() {
		if (player != null) {
			try {
				// The player may be idle or still preparing, where stop throws; setStopState
				// releases it either way.
				player.stop();
			} catch (IllegalStateException e) {
				Log.e(TAG, "MediaPlayer in illegal state for stop", e);
			}
		}
		setStopState();
	}

	/**
	 * Releases the player so the next play() creates a new one; the queue is left untouched.
	 */
	final void setStopState() {
		if (player != null) {
			player.release();
			player = null;
		}
		currentTrack = null;
		currentState = MediaPlayerState.NO_ACTIVE_AUDIO;
		if (isInForeground) {
			stopForeground(true);
			isInForeground = false;
		}
	}

	@Override
	public void onCreate() {
		currentTrack = null;
		currentState = MediaPlayerState.NO_ACTIVE_AUDIO;
		isInForeground = false;
		// Registering and listening before updateConfiguration ensures later changes to root.json
		// arrive through onGroupChanged.
		DataProvider.register(this, this, group);
		DataProvider.listenFor(this, group, "root.json");
		updateConfiguration();
	}

	@Override
	public void onDestroy() {
		// Only a playing player is stopped before release; this path does not clear player.
		if (currentState == MediaPlayerState.ACTIVE_AUDIO) {
			player.stop();
		}
		if (player != null) {
			player.release();
		}
		currentTrack = null;
		currentState = MediaPlayerState.NO_ACTIVE_AUDIO;
		isInForeground = false;
		deleteCurrentTempFile();
		DataProvider.remove(this, group);
		// Cleared so that a later onCreate registers the backends listener again.
		backendsResource = null;
	}

	/**
	 * For example, paused 42 s into a track with two items queued, this gives
	 * {"status":"paused","current":{…},"playlist":[…,…],"progress":"42000"}. When stopped,
	 * progress is "0", and a null currentTrack leaves "current" out.
	 */
	public JSONObject getStatus() {
		JSONObject status = new JSONObject();
		String converted;
		switch (currentState) {
		case NO_ACTIVE_AUDIO:
			converted = "stopped";
			break;
		case ACTIVE_AUDIO:
			converted = "playing";
			break;
		case PAUSED_ACTIVE_AUDIO:
			converted = "paused";
			break;
		default:
			converted = "unknown";
			break;
		}
		try {
			status.put("status", converted);
			status.put("current", currentTrack);
			status.put("playlist", new JSONArray(audioQueue));
			status
					.put(
							"progress",
							Integer
									.toString(currentState == MediaPlayerState.ACTIVE_AUDIO
											|| currentState == MediaPlayerState.PAUSED_ACTIVE_AUDIO ? player
											.getCurrentPosition()
											: 0));
		} catch (JSONException e) {
			Log.e(TAG, "Error writing media player status to JSONObject.", e);
		}
		return status;
	}

	/**
	 * Handles the intent sent by a FetchAsyncTask when a download for the current track ends.
	 */
	public static class AudioLoaded extends BroadcastReceiver {
		final MediaPlayerService service;
		
		public AudioLoaded(MediaPlayerService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			r.a(service).a(this);
			// A missing extra counts as success. On failure the track is abandoned, and
			// setStopState followed by play tries the next queued item.
			if (intent.getBooleanExtra("success", true)) {
				// If stop released the player during the download, the file is not loaded.
				if (service.player != null) {
					try {
						FileInputStream audioFile = new FileInputStream(service.temporaryAudioFile);
						try {
							service.player.setDataSource(audioFile.getFD());
						} finally {
							audioFile.close();
						}
						service.player.prepareAsync();
					} catch (FileNotFoundException e) {
						Log.e(MediaPlayerService.TAG, "Temporary file not found.", e);
					} catch (IOException e) {
						Log.e(MediaPlayerService.TAG, "Can't read temporary file.", e);
					}
				} else {
					Log.e(MediaPlayerService.TAG, "No player.");
				}
			} else {
				service.setStopState();
				service.play();
			}
		}
	}

	/**
	 * onBind returns it, so in-process clients such as MediaPlayerController call the service
	 * directly.
	 */
	public static class MediaPlayerBinder extends Binder {
		final MediaPlayerService service;

		public MediaPlayerBinder(MediaPlayerService service) {
			super();
			this.service = service;
		}

		public MediaPlayerService getService() {
			return service;
		}
	}

	enum MediaPlayerState {
		/**
		 * ACTIVE_AUDIO also covers a track that is still downloading or preparing.
		 */
		NO_ACTIVE_AUDIO, ACTIVE_AUDIO, PAUSED_ACTIVE_AUDIO;
	}

}
