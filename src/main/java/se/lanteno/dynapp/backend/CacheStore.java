package se.lanteno.dynapp.backend;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import se.lanteno.dynapp.IO;

/**
 * Keeps backend responses as files in the cache directory. For each file the time it was saved
 * and its lifetimes (max-age, stale-if-error, stale-while-revalidate, all in milliseconds) are kept
 * in preferences.
 */
public class CacheStore {

	private static final String TAG = CacheStore.class.getSimpleName();

	private static CacheStore instance;

	public static synchronized CacheStore getInstance() {
		if (instance == null) {
			instance = new CacheStore();
		}
		return instance;
	}

	/**
	 * The copy is younger than its max-age.
	 */
	public boolean useCachedVersion(Context context, String filename) {
		return isUsable(context, filename, null);
	}

	/**
	 * The copy is younger than max-age plus stale-while-revalidate.
	 */
	public boolean useStaleWhileRevalidate(Context context, String filename) {
		return isUsable(context, filename, ".stale-while-revalidate");
	}

	/**
	 * The copy is younger than max-age plus stale-if-error.
	 */
	public boolean useStaleIfError(Context context, String filename) {
		return isUsable(context, filename, ".stale-if-error");
	}

	private boolean isUsable(Context context, String filename, String extraLifetime) {
		SharedPreferences times = times(context);
		long age = System.currentTimeMillis() - times.getLong(filename + ".saved", 0);
		long lifetime = times.getLong(filename + ".max-age", 0) + (extraLifetime != null ? times.getLong(filename + extraLifetime, 0) : 0);
		return age < lifetime && file(context, filename).exists();
	}

	/**
	 * A failure is only logged, and nothing is cached then.
	 */
	public void save(Context context, String filename, InputStream data, int maxAge, int staleIfError, int staleWhileRevalidate) {
		OutputStream out = null;
		try {
			File file = file(context, filename);
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			IO.copy(data, out);
			times(context).edit()
					.putLong(filename + ".saved", System.currentTimeMillis())
					.putLong(filename + ".max-age", maxAge)
					.putLong(filename + ".stale-if-error", staleIfError)
					.putLong(filename + ".stale-while-revalidate", staleWhileRevalidate)
					.commit();
		} catch (IOException e) {
			Log.e(TAG, "Could not cache " + filename, e);
			IO.closeQuietly(out);
			file(context, filename).delete();
		} finally {
			IO.closeQuietly(out);
		}
	}

	/**
	 * Null when nothing is cached under the name, whatever its age.
	 */
	public InputStream open(Context context, String filename) {
		try {
			return new FileInputStream(file(context, filename));
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	private static File file(Context context, String filename) {
		return new File(new File(context.getCacheDir(), "cachestore"), filename);
	}

	private static SharedPreferences times(Context context) {
		return context.getSharedPreferences("CacheStore", Context.MODE_PRIVATE);
	}
}
