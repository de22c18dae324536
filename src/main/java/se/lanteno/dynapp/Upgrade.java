package se.lanteno.dynapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.cp;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Asks the server, at the app config's upgrade url, which app version is current. The answer is
 * {"version": "...", "url": "...", "force": true|false}, or no content when there is nothing to
 * announce. A version other than the installed one is offered, or with "force" required through
 * ForceUpgradeActivity. An apk url is downloaded by UpgradeService, a market: url opened.
 */
public final class Upgrade {

    private static final String TAG = Upgrade.class.getSimpleName();

    private static final int DOWNLOADED_NOTIFICATION = 211324;

    private Upgrade() {
    }

    /**
     * @param checkNow false to skip the check when the last one started within a minute
     * @param doneIntent started by ForceUpgradeActivity once the app is replaced
     */
    public static void show(final Activity activity, boolean checkNow, final Intent doneIntent) {
        SharedPreferences preferences = activity.getSharedPreferences("dynapp_upgrade", Context.MODE_PRIVATE);
        long lastCheck = preferences.getLong("lastCheck", 0);
        if (!checkNow && lastCheck > System.currentTimeMillis() - 60 * 1000) {
            return;
        }
        preferences.edit().putLong("lastCheck", System.currentTimeMillis()).apply();

        final Context context = activity.getApplicationContext();
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                try {
                    AppConfig config = AppConfig.readAppConfig(context);
                    HttpGet get = new HttpGet(config.getUpgradeUrl());
                    get.addHeader(config.getBasicAuth());
                    get.addHeader(config.getInstallationId());
                    HttpResponse response = config.getProcessor().processRequest(new DefaultHttpClient(), get);
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK && response.getEntity() != null) {
                        return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
                    }
                } catch (Exception e) {
                    Log.w(TAG, "Could not check for upgrade", e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject upgrade) {
                String version = upgrade != null ? upgrade.optString("version", null) : null;
                String url = upgrade != null ? upgrade.optString("url", null) : null;
                if (TextUtils.isEmpty(version) || TextUtils.isEmpty(url) || version.equals(installedVersion(context))
                        || activity.isFinishing()) {
                    return;
                }
                if (upgrade.optBoolean("force", false)) {
                    Intent intent = new Intent(activity, ForceUpgradeActivity.class);
                    intent.putExtra("se.lanteno.dynapp.Version", version);
                    intent.putExtra("se.lanteno.dynapp.DownloadUrl", url);
                    intent.putExtra("se.lanteno.dynapp.UpgradedDoneIntent", doneIntent);
                    activity.startActivity(intent);
                } else {
                    offer(activity, url, version);
                }
            }
        }.execute();
    }

    private static String installedVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static void offer(final Activity activity, final String url, final String version) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dynapp_upgrade_available_title)
                .setMessage(R.string.dynapp_upgrade_available_message)
                .setPositiveButton(R.string.dynapp_install_upgrade, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if ("market".equals(Uri.parse(url).getScheme())) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } else {
                            downloadUpgrade(activity, url, version);
                        }
                    }
                })
                .setNegativeButton(R.string.dynapp_later_button, null)
                .show();
    }

    /**
     * Starts UpgradeService, which downloads the apk to getAppUpgradeFile.
     */
    public static void downloadUpgrade(Context context, String url, String version) {
        Intent intent = new Intent(context, UpgradeService.class);
        intent.setData(Uri.parse(url));
        intent.putExtra("se.lanteno.dynapp.version", version);
        context.startService(intent);
    }

    public static File getAppUpgradeFile(Context context, String version) {
        return new File(context.getExternalCacheDir(), "upgrade-" + version + ".apk");
    }

    public static Intent getInstallIntent(Context context, File apk) {
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.a(context, context.getPackageName() + context.getString(R.string.file_provider_suffix), apk)
                : Uri.fromFile(apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * Posts a notification that installs the downloaded apk when tapped.
     */
    public static void notifyDownloadComplete(Context context, File apk) {
        PendingIntent install = PendingIntent.getActivity(context, 0, getInstallIntent(context, apk),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        cp builder = new cp(context)
                .a(android.R.drawable.stat_sys_download_done)
                .a(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .b(context.getString(R.string.dynapp_upgrade_download_ready_message))
                .b(true)
                .a(install);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(DOWNLOADED_NOTIFICATION, builder.a());
    }
}
