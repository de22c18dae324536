/*
 * Shows an upgrade screen that either opens a market link or downloads a new app version, and
 * follows the download's progress. The target version and download URL come from the launching
 * intent. A broadcast receiver registered in onResume and unregistered in onPause switches the
 * screen between progress, install and retry states as download broadcasts arrive. When the system
 * reports this package replaced, the activity starts the optional done intent from its launch
 * intent and finishes. The static isInForeground flag records whether the screen is currently
 * resumed.
 */
package se.lanteno.dynapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.r;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.util.TextUtil;

public class ForceUpgradeActivity extends Activity {

	Button button;
	ProgressBar progressBar;
	TextView progressLabel;
	String version;
	String url;
	private TextView message;
	private TextView appName;

	static final String TAG = ForceUpgradeActivity.class.getSimpleName();

	/**
	 * Progress without a total extra (default -1) shows an indeterminate bar. With a total, the
	 * label shows both sizes and the bar's max becomes the total, so progress 512 of total 1024
	 * shows it half full.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals("se.lanteno.dynapp.DownloadingUpgrade")) {
				final int progress = intent.getIntExtra("se.lanteno.dynapp.progress", 0);
				final int total = intent.getIntExtra("se.lanteno.dynapp.total", -1);
				button.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				if (total == -1) {
					progressBar.setIndeterminate(true);
				} else {
					progressLabel.setVisibility(View.VISIBLE);
					progressLabel.setText(TextUtil.readableSize(progress) + " / " + TextUtil.readableSize(total));
					progressBar.setIndeterminate(false);
					progressBar.setMax(total);
					progressBar.setProgress(progress);
				}
			} else if (action.equals("se.lanteno.dynapp.UpgradeAvailable")) {
				showInstallButton();
			} else if (action.equals("se.lanteno.dynapp.UpgradeFailed")) {
				showRetryButton(intent);
			} else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
				final Uri data = intent.getData();
				// Package-replaced broadcasts arrive for any app; the data URI has the package
				// scheme, so comparing its scheme-specific part with our package name keeps only
				// our own upgrade.
				if (getPackageName().equals(data.getSchemeSpecificPart())) {
					final Intent doneIntent = getIntent().getParcelableExtra("se.lanteno.dynapp.UpgradedDoneIntent");
					if (doneIntent != null) {
						try {
							startActivity(doneIntent);
						} catch (ActivityNotFoundException anfe) {
							Log.e(TAG, "Could not start activity from intent: " + anfe.getMessage(), anfe);
						}
					}
					// Finishes even when no done intent was supplied or it could not be started.
					finish();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.force_upgrade_activity);

		button = (Button) findViewById(R.id.button);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		progressLabel = (TextView) findViewById(R.id.progress_label);
		message = (TextView) findViewById(R.id.message);
		appName = (TextView) findViewById(R.id.appName);
		appName.setText(getApplicationInfo().loadLabel(getPackageManager()));

		final Intent intent = getIntent();
		// Read once here; onResume uses version to look for an already downloaded file, and the
		// click handler uses url.
		version = intent.getStringExtra("se.lanteno.dynapp.Version");
		url = intent.getStringExtra("se.lanteno.dynapp.DownloadUrl");

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores taps while UpgradeService reports a download in progress, so a second
				// download is not requested.
				if (UpgradeService.downloading) {
					Log.d(TAG, "Already downloading");
				} else {
					final Uri uri = Uri.parse(url);
					button.setVisibility(View.GONE);
					progressBar.setIndeterminate(true);
					progressBar.setVisibility(View.VISIBLE);
					// market: URIs go to whatever activity can view them; any other scheme is
					// downloaded in-app through Upgrade.downloadUpgrade.
					if (uri.getScheme().equals("market")) {
						final Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(uri);
						startActivity(i);
					} else {
						Log.d(TAG, "Requesting download");
						Upgrade.downloadUpgrade(ForceUpgradeActivity.this, url, version);
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		r.a(this).a(broadcastReceiver, createIntentFilter());
		// The package broadcast comes from the system, not through the local manager.
		final IntentFilter replaced = new IntentFilter(Intent.ACTION_PACKAGE_REPLACED);
		replaced.addDataScheme("package");
		registerReceiver(broadcastReceiver, replaced);
		isInForeground = true;
		// Restores the screen after returning: a running download shows the bar, an existing
		// upgrade file for this version shows the install button, and otherwise the download
		// button. The bar's max and progress are set again by the next progress broadcast.
		if (UpgradeService.downloading) {
			button.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setIndeterminate(false);
		} else if (Upgrade.getAppUpgradeFile(this, version).exists()) {
			showInstallButton();
		} else {
			showDownloadButton();
		}

	}

	private void showDownloadButton() {
		button.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		progressLabel.setVisibility(View.GONE);
		button.setText(R.string.dynapp_download_button);
	}

	/**
	 * Shows the failure message from the broadcast's message extra above a retry button.
	 */
	final void showRetryButton(Intent intent) {
		progressLabel.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		button.setText(R.string.dynapp_retry_button);
		button.setVisibility(View.VISIBLE);
		message.setText(intent.getStringExtra("se.lanteno.dynapp.message"));
	}

	final void showInstallButton() {
		progressLabel.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		button.setText(R.string.dynapp_install_upgrade_button);
		button.setVisibility(View.VISIBLE);
	}

	/**
	 * Actions for the first receiver registration in onResume; the package-replaced action also
	 * gets its own filter there, with the package data scheme.
	 */
	private IntentFilter createIntentFilter() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction("se.lanteno.dynapp.DownloadingUpgrade");
		filter.addAction("se.lanteno.dynapp.UpgradeFailed");
		filter.addAction("se.lanteno.dynapp.UpgradeAvailable");
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		return filter;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registrations in onResume, so the receiver only runs while the screen is
		// resumed.
		isInForeground = false;
		r.a(this).a(broadcastReceiver);
		unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Static so other code can check it; true from onResume until onPause.
	 */
	protected static boolean isInForeground;
}
