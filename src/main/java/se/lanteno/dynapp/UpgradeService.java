/*
 * Downloads an app upgrade package in the background and reports the outcome. onHandleIntent needs
 * a version extra and gets the destination file for it from Upgrade. If that file already exists,
 * it opens the installer when ForceUpgradeActivity is in the foreground and otherwise posts a
 * notification. If not, it downloads the intent's data URI into the file. During the download each
 * chunk triggers a progress broadcast and an update of one ongoing notification, which reuses the
 * builder field and one notification id. Results go out as UpgradeFailed or UpgradeAvailable
 * intents, with any failure text in the message extra, and the static downloading flag is true
 * while a request is being handled.
 */
package se.lanteno.dynapp;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.cp;
import android.support.v4.content.r;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.util.TextUtil;

public class UpgradeService extends IntentService {

	private static final String TAG = UpgradeService.class.getSimpleName();
	/**
	 * Static and package-visible, so other classes can see whether a request is in progress.
	 */
	protected static boolean downloading = false;

	/**
	 * Created lazily by updateProgressNotification and cleared by hideNotification, so each
	 * download starts from a new builder.
	 */
	private cp progressNotificationBuilder = null;

	public UpgradeService() {
		// TAG also becomes the name of the worker thread that runs onHandleIntent.
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The flag is set before any check, and every return path below resets it.
		downloading = true;

		Uri uri = intent.getData();
		// A missing version fails before any disk or network access, because the destination file
		// depends on it.
		String version =intent.getStringExtra("se.lanteno.dynapp.version");
		if (version == null) {
			Log.e(TAG, "No version of file to download");
			broadcast("se.lanteno.dynapp.UpgradeFailed" , "No version supplied to UpgradeService");
			downloading = false;
			return;
		}

		File destinationFile = Upgrade.getAppUpgradeFile(this, version);

		// An existing file for this version skips the download entirely.
		if (destinationFile.exists()) {
			if (ForceUpgradeActivity.isInForeground) {
				// The upgrade screen is visible, so launch the installer directly;
				// otherwise a notification is posted
				Intent promptInstall = Upgrade.getInstallIntent(getApplicationContext(), destinationFile);
				promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(promptInstall);
			} else {
				Upgrade.notifyDownloadComplete(this, destinationFile);
			}
			downloading = false;
		} else {
			// The notification is removed after download returns, whether it succeeded or not,
			// because handled failures are reported by broadcast rather than thrown.
			showNotification();
			download(uri, destinationFile);
			downloading = false;
			hideNotification();
		}
	}

	private void download(Uri source, File destination){
		// A null URI ends the call with no broadcast and no file written.
		if(source == null){ //No URI supplied
			return;
		}
		URL url = null;
		try{
			url = new URL(source.toString());
		} catch(MalformedURLException e){
			Log.e(TAG, "Error converting Uri to URL", e);
			broadcast("se.lanteno.dynapp.UpgradeFailed", "Could not parse download url");
			return;
		}
		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			Log.e(TAG, "Could not open connection: " + url, e);
			broadcast("se.lanteno.dynapp.UpgradeFailed", "Could not open connection");
			return;
		}

		InputStream in = null;
		OutputStream out = null;
		try {
			// A non-200 status becomes an IOException so it takes the same cleanup path; its
			// message is null, so the broadcast text reads "Failed to download upgrade: null".
			if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException();
			}
			// This is -1 when the header is missing, which updateProgressNotification shows as an
			// indeterminate bar with just the byte count.
			int contentLength = urlConnection.getHeaderFieldInt("Content-Length", -1);
			in = new BufferedInputStream(urlConnection.getInputStream());
			out = new FileOutputStream(destination);

			// Reads use 16384-byte chunks with one progress update per read, so a 1048576-byte
			// file gives at least 64 updates.
			byte[] buffer = new byte[16384];
			int len = 0;
			int currentProgress = 0;
			while ((len = in.read(buffer, 0, buffer.length)) != -1) {
				out.write(buffer, 0, len);
				currentProgress += len;
				broadcastProgress(currentProgress, contentLength);
			}
			// The file is closed before its path is recorded so that it is complete when the
			// preferences name it; the finally block closes it again.
			out.close();
			// Save the file used
			SharedPreferences prefs = getSharedPreferences("dynapp_upgrade", MODE_PRIVATE);
			String fileUsed = destination.getAbsolutePath();
			// The preferences remember the last downloaded file. When a different path is saved,
			// the old file is deleted so only one package stays on disk; a failed delete is only
			// logged.
			String fileSaved = prefs.getString("downloadedFile", "");
			if(!fileSaved.equals(fileUsed)){
				//A new file.
				if(!TextUtils.isEmpty(fileSaved)){
					File old = new File(fileSaved);
					if(old.exists()){
						if(!old.delete()){
							Log.e(TAG, "File not deleted!" + fileSaved);
						}
					}
				}
				// commit writes synchronously, which is acceptable on this worker thread.
				prefs.edit().putString("downloadedFile", fileUsed).commit();
			}
		} catch (IOException e) {
			//The file is corrupted
			destination.delete();
			// The finally block still runs after this return and closes the streams and the
			// connection.
			Log.e(TAG, "Could not download file", e);
			broadcast("se.lanteno.dynapp.UpgradeFailed", "Failed to download upgrade: " + e.getMessage());
			return;
		} finally {
			IO.closeQuietly(in);
			IO.closeQuietly(out);
			// urlConnection is non-null here, because a failure to open it returned earlier.
			urlConnection.disconnect();
		}

		// This is reached only after a successful download. The notification is skipped while the
		// upgrade screen is in front, but the broadcast is sent either way.
		if (!ForceUpgradeActivity.isInForeground) {
			Upgrade.notifyDownloadComplete(this, destination);
		}
		broadcast("se.lanteno.dynapp.UpgradeAvailable", null);
	}

	private void hideNotification() {
		NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// This uses the same id as showNotification and broadcastProgress, so all three act on one
		// notification.
		mNotifyMgr.cancel(211323);
		progressNotificationBuilder = null;
	}

	private void showNotification () {
		NotificationManager mNotifyMgr =  (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// A total of 1 gives a determinate bar at 0 percent.
		Notification mNotification = updateProgressNotification(0,1);

		try {
			mNotifyMgr.notify(211323, mNotification);
		} catch (IllegalArgumentException e) { // Just in case it is an invalid notification
			Log.e(TAG, "Failed to show notification", e);
		}
	}

	private Notification updateProgressNotification(int currentProgress, int total) {
		// The builder is set up once per download with the app label, the system download icon and
		// a loading string; later calls change only the progress.
		if (progressNotificationBuilder == null) {
			progressNotificationBuilder = new cp(this);
			String appName = getString(getApplicationInfo().labelRes);
			progressNotificationBuilder.a(appName);
			progressNotificationBuilder.a(android.R.drawable.stat_sys_download);
			progressNotificationBuilder.a(true);
			progressNotificationBuilder.c(getString(R.string.loading_content));

			// A tap target is added only when the package has a launch intent.
			Intent notifyIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
			if (notifyIntent != null) {
				PendingIntent notifyPI = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				progressNotificationBuilder.a(notifyPI);
			}
		}

		if (total > 0) {
			progressNotificationBuilder.b(getString(R.string.loading_content_format, TextUtil.readableSize(currentProgress), TextUtil.readableSize(total)));
			// Scaling by a double avoids int overflow and integer division. For example, 8192 of
			// 16384 gives 50, while 50000000 times 100 would exceed the int range.
			progressNotificationBuilder.a(100, (int) (currentProgress * (100d / total)), false);
		} else {
			// A total of zero or less, as with a missing Content-Length, shows only the downloaded
			// size.
			progressNotificationBuilder.b(TextUtil.readableSize(currentProgress));
			progressNotificationBuilder.a(0, 0, true);
		}
		return progressNotificationBuilder.a();
	}

	private void broadcastProgress(int currentProgress, int total) {
		Intent intent = new Intent();
		intent.setAction("se.lanteno.dynapp.DownloadingUpgrade");
		intent.putExtra("se.lanteno.dynapp.progress", currentProgress);
		intent.putExtra("se.lanteno.dynapp.total", total);
		// The broadcast is handed to r before the notification is updated with the same numbers.
		r.a(this).a(intent);

		NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotifyMgr.notify(211323, updateProgressNotification(currentProgress, total));
	}

	private void broadcast(String action, String message) {
		Intent intent = new Intent();
		intent.setAction(action);
		// An empty or null message leaves the extra out, as with UpgradeAvailable.
		if (!TextUtils.isEmpty(message)) {
			intent.putExtra("se.lanteno.dynapp.message", message);
		}
		r.a(this).a(intent);
	}

}
