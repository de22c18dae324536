package se.lanteno.dynapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.HttpResponseCache;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.io.File;
import java.io.IOException;

public final class AppUtil {

	private static final String TAG = AppUtil.class.getSimpleName();

	/**
	 * App-wide entries of every activity's options menu. The engine has none of its own, so
	 * nothing is added and no item is taken.
	 */
	public static class GlobalMenuHandler {

		public void onCreateOptionsMenu(Activity activity, Menu menu) {
		}

		/**
		 * False leaves the item to the activity.
		 */
		public boolean onOptionsItemSelected(Activity activity, MenuItem item) {
			return false;
		}

		public boolean shouldUpdateMenu(Activity activity) {
			return false;
		}
	}

	private static final GlobalMenuHandler GLOBAL_MENU_HANDLER = new GlobalMenuHandler();

	private AppUtil() {
	}

	public static boolean isDebuggable(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static boolean isConnectedToInternet(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int generateViewId() {
		return View.generateViewId();
	}

	public static GlobalMenuHandler getGlobalMenuHandler(Context context) {
		return GLOBAL_MENU_HANDLER;
	}

	/**
	 * Installs a 10 MB cache for HttpURLConnection responses in the cache directory, once.
	 */
	public static void installHttpResponseCache(Context context) {
		if (HttpResponseCache.getInstalled() == null) {
			try {
				HttpResponseCache.install(new File(context.getCacheDir(), "http"), 10 * 1024 * 1024);
			} catch (IOException e) {
				Log.e(TAG, "Could not install http response cache", e);
			}
		}
	}

	public static void flushHttpResponseCacheToDisc() {
		HttpResponseCache cache = HttpResponseCache.getInstalled();
		if (cache != null) {
			cache.flush();
		}
	}
}
