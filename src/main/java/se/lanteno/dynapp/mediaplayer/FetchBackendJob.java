/*
 * Job for FetchAsyncTask that builds a GET request for a path on a Backend and names the file the
 * response body is written to.
 */
package se.lanteno.dynapp.mediaplayer;

import android.content.Context;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

import se.lanteno.dynapp.view.backend.Backend;

public class FetchBackendJob implements FetchAsyncJob {
	
	private final String filename;
	private final Backend backend;
	private final String path;
	private final Context context;

	public FetchBackendJob(String filename, Backend backend, String path, Context context) {
		this.filename = filename;
		this.backend = backend;
		this.path = path;
		this.context = context;
	}

	@Override
	public HttpRequestBase createRequest() {
		final HttpGet request = new HttpGet(backend.getUrl(path));
		// Preprocessing runs after the URL is fixed and before the request is returned, so
		// whatever the backend adds to the request is sent with it.
		backend.preprocess(context, request);
		return request;
	}

	@Override
	public String getFilename() {
		return filename;
	}
	
}
