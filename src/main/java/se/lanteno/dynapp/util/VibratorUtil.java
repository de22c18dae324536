package se.lanteno.dynapp.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Vibrator;

public final class VibratorUtil {

	private VibratorUtil() {
	}

	/**
	 * Vibrates in the pattern (see {@link Vibrator#vibrate(long[], int)}). Without a vibrator or the
	 * VIBRATE permission nothing happens.
	 */
	public static void vibrate(Context context, long[] pattern, int repeat) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null && vibrator.hasVibrator()
				&& context.checkCallingOrSelfPermission(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
			vibrator.vibrate(pattern, repeat);
		}
	}
}
