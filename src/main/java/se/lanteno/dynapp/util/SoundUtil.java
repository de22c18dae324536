package se.lanteno.dynapp.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import se.lanteno.dynapp.DynappApplication;

public final class SoundUtil {

	private SoundUtil() {
	}

	/**
	 * False while the ringer is silent or on vibrate.
	 */
	public static boolean shouldPlaySound(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
	}

	/**
	 * The application's shared player, reset; null when the application is no DynappApplication.
	 */
	public static MediaPlayer resetAndGetSharedMediaPlayer(Context context) {
		Context application = context.getApplicationContext();
		return application instanceof DynappApplication ? ((DynappApplication) application).resetAndGetSharedMediaPlayer() : null;
	}
}
