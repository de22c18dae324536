/*
 * Downloads one or more HTTP resources to local files on a background thread, then hands back a
 * caller-supplied intent that carries a "success" flag. Each job supplies a target filename and a
 * ready-built request. The request goes through the processor read from AppConfig, using the
 * task's single DefaultHttpClient, and a 200 response body is copied into the file. A non-200
 * status, an I/O failure or a NullPointerException in any job sets "success" to false, and the
 * remaining jobs still run. The intent returned by doInBackground reaches onPostExecute on the
 * main thread.
 */
package se.lanteno.dynapp.mediaplayer;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.r;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

import se.lanteno.dynapp.AppConfig;
import se.lanteno.dynapp.IO;

public class FetchAsyncTask extends AsyncTask<FetchAsyncJob, Void, Intent> {
	private static final String TAG = FetchAsyncTask.class.getSimpleName();
	private final DefaultHttpClient client = new DefaultHttpClient();
	private Intent returnIntent;
	protected final Context context;
	
	public FetchAsyncTask(Intent returnIntent, Context context) {
		this.returnIntent = returnIntent;
		this.context = context;
	}

	@Override
	protected Intent doInBackground(FetchAsyncJob... jobs) {
		// The flag starts out true. Each failing job below overwrites it with false, and nothing
		// sets it back, so with three jobs where only the second fails the result is still false.
		returnIntent.putExtra("success", true);
		for (FetchAsyncJob job : jobs) {
			try {
				final String filename = job.getFilename();
				final HttpRequestBase request = job.createRequest();
				final HttpResponse response = AppConfig.readAppConfig(context).getProcessor().processRequest(client, request);
				if (response.getStatusLine().getStatusCode() == 200) {
					FileOutputStream fileOutput = null;
					try {
						InputStream inputStream = response.getEntity().getContent();
						fileOutput = new FileOutputStream(filename);

						IO.copy(inputStream, fileOutput);
						
					} catch (IOException e) {
						Log.e(TAG, "Could not create temporary file.");
						returnIntent.putExtra("success", false);
					} finally {
						if (fileOutput != null) {
							try {
								fileOutput.close();
							} catch (IOException e) {
								Log.e(TAG, "Could not close stream.");
								returnIntent.putExtra("success", false);
							}
						}
						// The entity is consumed whether or not the copy succeeded, so the shared
						// client's connection is released before the next job.
						if (response.getEntity() != null) {
							response.getEntity().consumeContent();
						}
					}
				} else {
					returnIntent.putExtra("success", false);
					Log.w(TAG, response.getStatusLine().getReasonPhrase());
					if (response.getEntity() != null) {
						response.getEntity().consumeContent();
					}
				}
			} catch (IOException e) {
				returnIntent.putExtra("success", false);
				Log.w(TAG, "Could not load file.");
			} catch (NullPointerException e) {
				returnIntent.putExtra("success", false);
				Log.w(TAG, "Most probably problem with authorization, DefaultHttpClient should not throw NullPointerExceptions.", e);
			}
		}
		return returnIntent;
	}
	
	@Override
	protected void onPostExecute(Intent returnIntent) {
		// The intent is passed on even when "success" is false, so whoever receives it must read
		// that extra.
		if (returnIntent != null) {
			r.a(context).a(returnIntent);
		}
	}

}
