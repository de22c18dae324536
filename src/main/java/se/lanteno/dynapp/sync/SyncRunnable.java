/*
 * Downloads one data item from the server and stores it. run builds a GET for the item's
 * URL-encoded name with framework-version, basic-auth and installation-id headers, and sends it
 * through the configured processor. On a 200 response it copies the ETag into the item, writes the
 * body to the transaction cache, saves the response signature and reports success to the listener.
 * Any other status, an IOException or an IllegalArgumentException reports failure instead. The
 * client's connection manager is shut down when run ends, whatever the outcome.
 */
package se.lanteno.dynapp.sync;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import se.lanteno.dynapp.AppConfig;
import se.lanteno.dynapp.IO;
import se.lanteno.dynapp.local.TransactionCache;
import se.lanteno.dynapp.signature.SignatureStore;

/**
 * Synchronization runnable
 * 
 * 
 */
public class SyncRunnable implements Runnable {

	private static final String TAG = SyncRunnable.class.getSimpleName();
	private final DefaultHttpClient client = new DefaultHttpClient();
	private OnDataItemDownloadListener dataItemDownloadListener;
	private DataItem item;
	private TransactionCache cache;
	private final AppConfig config;
	private Context context;

	/**
	 * Creates a synchronization runnable
	 * 
	 * @param context
	 * @param dataItemDownloadListener
	 * @param item
	 * @param cache
	 * @param config
	 */
	public SyncRunnable(Context context, OnDataItemDownloadListener dataItemDownloadListener, DataItem item,
			TransactionCache cache, AppConfig config) {
		this.context = context;
		this.dataItemDownloadListener = dataItemDownloadListener;
		this.item = item;
		this.cache = cache;
		this.config = config;
	}

	@Override
	public void run() {
		try {
			String encodedItemName = URLEncoder.encode(item.getName(), "UTF-8");
			String dataUrl = config.getDataUrl(encodedItemName);
			HttpGet getDataItem = new HttpGet(dataUrl);

			SyncService.addFrameworkVersionHeader(getDataItem);
			getDataItem.addHeader(config.getBasicAuth());
			getDataItem.addHeader(config.getInstallationId());

			HttpResponse response = config.getProcessor().processRequest(client, getDataItem);

			int responseCode = response.getStatusLine().getStatusCode();
			if (responseCode == 200) {

				Header etagHeader = response.getFirstHeader("Etag");
				if (etagHeader != null && !TextUtils.isEmpty(etagHeader.getValue())) {
					// Quotes are stripped, so a header value "abc" is stored as abc; an absent or
					// empty header leaves the item's previous etag in place.
					String etag = etagHeader.getValue().replace("\"", "");
					item.setEtag(etag);
				}

				InputStream inputStream = null;
				try {
					inputStream = response.getEntity().getContent();
					cache.put(item.getName(), inputStream);
				} finally {
					IO.closeQuietly(inputStream);
				}

				String signature = SyncService.getSignature(response);
				SignatureStore.getInstance(this.context).setSignature(item.getName(), signature);

				dataItemDownloadListener.dataItemDownloaded(item);
				// Returning here skips the failure call at the end of the method, while the
				// finally block still shuts the connection manager down.
				return;
			}

			else {
				Log.e(TAG, "Failed to fetch data " + item + ", got response code " + responseCode);
			}
		} catch (IOException e) {
			Log.e(TAG, "Failed fetch data item: " + item.getName());
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Failed to fetch data item (IllegalArgument): " + item.getName());
		} finally {
			client.getConnectionManager().shutdown();
		}
		// Reached after a non-200 status or one of the two caught exception types; any other
		// runtime exception propagates without calling dataItemFailed.
		dataItemDownloadListener.dataItemFailed(item);
	}

}
