package se.lanteno.dynapp.backend;

import android.content.Context;

/**
 * Asked by the root DynappActivity, once at start, to preload the cache that backend requests use
 * offline ({@link CacheStore}). The first commit names nothing to preload: no configuration key
 * and no other caller. So nothing is fetched; a preload would belong on
 * {@link se.lanteno.dynapp.concurrent.PreloadTaskExecutorProvider}'s executor, off the UI thread.
 */
public class OfflineHelper {

	private static OfflineHelper instance;

	private OfflineHelper() {
	}

	public static synchronized OfflineHelper getInstance(Context context) {
		if (instance == null) {
			instance = new OfflineHelper();
		}
		return instance;
	}

	public void preloadCache() {
	}
}
