/*
 * Runs one back end request off the main thread and delivers the outcome as an intent whose action
 * is the tag. doInBackground joins the backend URL and relative path, has the subclass build the
 * request, lets the backend preprocess it and passes it to BackendHelper.performRequest.
 * onPostExecute then sends that intent, and onPostCancel is the timeout path that sends a 408
 * intent instead.
 */
package se.lanteno.dynapp.backend;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.r;
import android.util.Log;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

import se.lanteno.dynapp.RequestProcessor;
import se.lanteno.dynapp.util.AppUtil;
import se.lanteno.dynapp.util.TextUtil;
import se.lanteno.dynapp.view.backend.Backend;
import se.lanteno.dynapp.view.backend.ReturnType;

/**
 * Base task to execute a request with a back end.
 */
public abstract class BaseAsyncTask extends AsyncTask<String, Integer, Intent> {


	private static final String TAG = BaseAsyncTask.class.getSimpleName();
	private final DefaultHttpClient client;
	private final RequestProcessor requestProcessor;
	private final Context context;

	private final r broadcastManager;
	private final Backend backend;
	/**
	 * Relative path to the back end url.
	 */
	private final String path;
	/**
	 * The tag to receive the result on.
	 */
	private final String tag;
	/**
	 * Which type the response should be returned in.
	 */
	private final ReturnType returnType;


	public BaseAsyncTask(Context context, RequestProcessor requestProcessor, Backend backend, String path, String tag, ReturnType returnType) {
		// Each task gets its own client, so tasks running together on the thread pool share no
		// client state.
		this.client = new DefaultHttpClient();
		// Only the application context is kept, since the task can outlive the component that
		// started it.
		this.context = context.getApplicationContext();
		this.broadcastManager = r.a(context);
		this.backend = backend;
		this.path = path;
		this.requestProcessor = requestProcessor;
		this.tag = tag;
		this.returnType = returnType;
	}

	@Override
	protected Intent doInBackground(final String... params) {
		final String body = (params != null && params.length > 0) ? params[0] : null;
		final HttpRequestBase httpRequest = createRequest(backend.getUrl(path), body);
		backend.preprocess(context, httpRequest);
		log(httpRequest);
		// performRequest catches IOException, so this always yields an intent carrying either a
		// result or an error extra.
		Intent intent = BackendHelper.performRequest(client, requestProcessor, tag, httpRequest, returnType);
		log(intent);
		return intent;
	}

	private void log(Intent intent) {
		if(AppUtil.isDebuggable(context)) {
			// Reads 0 when the extra is absent, as on the IOException path.
			final int status_code = intent.getIntExtra("se.lanteno.dynapp-status_code", 0);
			Log.d(TAG, "Response (" + status_code + ")");
			if( intent.hasExtra("se.lanteno.dynapp-error")) {
				Log.d(TAG, "Error:\n" + intent.getStringExtra("se.lanteno.dynapp-error"));
			} else if(returnType == ReturnType.STRING) {
				Log.d(TAG, "Body:\n" + intent.getStringExtra("se.lanteno.dynapp-result"));
			} else {
				// A RAW result is always a byte array here, because an empty response is stored as
				// new byte[0].
				String key = "se.lanteno.dynapp-result";
				final byte[] body = intent.getByteArrayExtra(key);
				Log.d(TAG, "Body: " + TextUtil.readableSize(body.length));
			}
		}
	}

	private void log(HttpUriRequest httpRequest) {
		if(AppUtil.isDebuggable(context)) {
			Log.d(TAG, httpRequest.getMethod() + " " + httpRequest.getURI());
		}
	}

	@Override
	protected void onPostExecute(Intent intent) {
		// cancel(false) stops AsyncTask from calling this itself, so after a timeout only the
		// direct call from onPostCancel reaches it.
		if( intent != null) {
			broadcastManager.a(intent);
		} // onPostCancel will create an intent for a time out.
	}

	/**
	 * On timeout only
	 */
	public void onPostCancel() {
		Intent intent = new Intent(tag);

		// With no error extra, a BackendRequestHandler on this tag treats it as a result:
		// onResult(408, null).
		intent.putExtra("se.lanteno.dynapp-status_code", 408); // Request Time-out
		onPostExecute(intent);
	}


	protected abstract HttpRequestBase createRequest(String url, String body);

}
