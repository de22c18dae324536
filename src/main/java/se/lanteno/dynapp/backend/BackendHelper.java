package se.lanteno.dynapp.backend;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.AppConfig;
import se.lanteno.dynapp.IO;
import se.lanteno.dynapp.RequestProcessor;
import se.lanteno.dynapp.view.backend.ReturnType;

/**
 * Static helpers that start BackendService requests, build and perform HTTP requests, and fill in
 * default backend configuration.
 */
public class BackendHelper {

	private static final String TAG = BackendHelper.class.getSimpleName();

	/**
	 * Performs a GET request using {@link se.lanteno.dynapp.backend.BackendService}.
	 *
	 * @param context app context
	 * @param path the path to perform the GET on
	 * @param tag the tag to receive the result on
	 * @param backendName the name of the backend
	 * @param returnType expected return type
	 */
	public static void get(final Context context, final String path, final String tag, final String backendName, final ReturnType returnType) {
		// The action strings here must match the ones BackendService compares against.
		startService(context, "se.lanteno.dynapp-get", path, null, tag, backendName, returnType);
	}

	/**
	 * Performs a POST request using {@link se.lanteno.dynapp.backend.BackendService}.
	 *
	 * @param context app context
	 * @param path the path to perform the POST on
	 * @param body the body of the request
	 * @param tag the tag to receive the result on
	 * @param backendName the name of the backend
	 * @param returnType expected return type
	 */
	public static void post(final Context context, final String path, final JSONObject body, final String tag, final String backendName, final ReturnType returnType) {
		startService(context, "se.lanteno.dynapp-post", path, body, tag, backendName, returnType);
	}

	private static void startService(final Context context, final String action, final String path, final JSONObject body, final String tag, final String backendName, final ReturnType returnType) {
		final Intent intent = new Intent(context, BackendService.class);
		intent.setAction(action);
		intent.putExtra("se.lanteno.dynapp-path", path);
		// With no body the extra is omitted and the service reads a null body.
		if (body != null) {
			intent.putExtra("se.lanteno.dynapp-body", body.toString());
		}
		intent.putExtra("se.lanteno.dynapp-path", path);
		intent.putExtra("se.lanteno.dynapp-tag", tag);
		intent.putExtra("se.lanteno.dynapp-backend", backendName);

		// With no return type the extra is omitted and the service falls back to STRING.
		if(returnType != null) {
			intent.putExtra("returnType", returnType);
		}

		context.startService(intent);
	}

	/**
	 * Helper method for appending parameters to a RESTful URL. If the URL already contains a query,
	 * the parameters are appended with '&amp;'.
	 *
	 * @param url to append to
	 * @param params to append
	 * @return url with appended parameters
	 */
	public static String appendParamsFromJSON(final String url, final JSONObject params) {
		return url + convertToParams(params, url.contains("?"));
	}

	private static String convertToParams(final JSONObject params, final boolean urlHasParams) {
		final StringBuilder sb = new StringBuilder();
		// start a new query or continue an existing one
		sb.append(urlHasParams ? "&" : "?");

		final Iterator<String> keys = params.keys();
		while (keys.hasNext()) {
			final String key = keys.next();

			try {
				sb.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(params.optString(key), "UTF-8"));
				// The separator goes only between pairs, never after the last one.
				if (keys.hasNext()) {
					sb.append("&");
				}
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, "Failed to url encode " + key);
			}
		}

		return sb.toString();
	}

	/**
	 * Creates a HttpPost request with the specified body and path. Always expects body to be
	 * UTF-8.
	 *
	 * @param path to perform the post to
	 * @param body to add to request
	 * @return a http post request
	 */
	public static HttpRequestBase createPostRequest(final String path, final String body) {

		final HttpPost httpPost = new HttpPost(path);
		httpPost.setHeader("Content-Type", "application/json");
		try {
			final StringEntity params = new StringEntity(body, "UTF-8");
			httpPost.setEntity(params);
		} catch (UnsupportedCharsetException e) {
			Log.e(TAG, "Could not set body", e);
		}

		return httpPost;
	}

	/**
	 * Creates a HttpGet request with the specified path.
	 *
	 * @param path to perform the get to
	 * @return a http get request
	 */
	public static HttpRequestBase createGetRequest(final String path) {

		return new HttpGet(path);
	}

	/**
	 * Executes the request using the request processor. If an {@link IOException} is caught when performing the
	 * request or parsing the response, that message is set as an error extra on an intent with the tag as action.
	 *
	 * @param client the client to use when performing the request using the request processor
	 * @param processor processes the request
	 * @param tag the action of the resulting intent
	 * @param httpRequest request to perform
	 * @param returnType expected return type
	 * @return an intent with the result of the request or an error message.
	 */
	public static Intent performRequest(final DefaultHttpClient client, final RequestProcessor processor, final String tag, HttpUriRequest httpRequest, final ReturnType returnType) {
		Intent intent;
		try {
			// Only IOException becomes an error intent; any other exception propagates to the
			// caller.
			intent = performRequestOrThrow(client, processor, tag, httpRequest, returnType);
		} catch (IOException e) {
			intent = new Intent(tag);
			intent.putExtra("se.lanteno.dynapp-error", e.getMessage());
			Log.e(TAG, "Failed to complete operation", e);
		}
		return intent;
	}

	private static Intent performRequestOrThrow(final DefaultHttpClient client, final RequestProcessor processor, final String tag, HttpUriRequest httpRequest, final ReturnType returnType) throws IOException {
		Log.d(TAG, "Request " + httpRequest);
		InputStream content = null;
		Intent intent;
		try {
			intent = new Intent(tag);

			HttpResponse response = processor.processRequest(client, httpRequest);
			final int status_code = response.getStatusLine().getStatusCode();
			// A non-2xx status sets the error extra, but the status code and body are still added.
			// Receivers check the error first.
			if (status_code < 200 || status_code >= 300) {
				intent.putExtra("se.lanteno.dynapp-error", response.getStatusLine().getReasonPhrase());
			}
			intent.putExtra("se.lanteno.dynapp-status_code", response.getStatusLine().getStatusCode());

			HttpEntity entity = response.getEntity();
			if (entity != null) {
				content = entity.getContent();

				try {
					// returnType must not be null, since a switch on null throws
					// NullPointerException. BackendService always supplies one.
					switch (returnType) {
						case RAW:
							intent.putExtra("se.lanteno.dynapp-result", IO.toByteArray(content));
							break;
						// Any other type falls through to STRING.
						default:
						case STRING:
							// The "\A" delimiter reads the whole stream as one token. An empty
							// stream throws NoSuchElementException and leaves the result extra
							// unset.
							intent.putExtra("se.lanteno.dynapp-result", new Scanner(content).useDelimiter("\\A").next());
							break;
					}

				} catch (NoSuchElementException e) {
					// No element on stream
				}
			}

			// RAW always gets a byte array, possibly empty, so readers never see a null result.
			if(ReturnType.RAW == returnType && intent.getByteArrayExtra("se.lanteno.dynapp-result") == null) {
				intent.putExtra("se.lanteno.dynapp-result", new byte[0]);
			}
		} finally {
			// The stream is closed even when reading throws.
			IO.closeQuietly(content);
		}
		return intent;
	}

	/**
	 * Adds the default dynappdataobject backends to the backends configuration if they are missing.
	 * @param backends the backends configuration to add to, may be null
	 * @return the backends configuration including the default backends
	 */
	public static JSONObject addDefaultBackendsIfNeeded(final Context context, final JSONObject backends) {
		// When backends is non-null, it is mutated in place and returned.
		JSONObject result = null;

		try {
			final JSONObject defaultBackendObj = new JSONObject();
			defaultBackendObj.put("type", "dynappdataobject");
			final AppConfig appConfig = AppConfig.readAppConfig(context);
			defaultBackendObj.put("url", appConfig.getEntityUrl(""));


			result = backends == null ? new JSONObject() : backends;

			if (!result.has("default")) {
				result.put("default", defaultBackendObj);
				Log.d(TAG, "Adding data objects as default backend");
			} else {
				JSONObject defaultBackend = result.optJSONObject("default");

				// optJSONObject gives null for a "default" that is not an object, and such an
				// entry is left as is.
				if(defaultBackend != null && !defaultBackend.has("url")){
					defaultBackend.put("url", appConfig.getEntityUrl(""));
					result.put("default", defaultBackend);
				}
			}

			// When both are added, "default" and "dataobjects" hold the same object instance, so
			// changing one changes the other.
			if (!result.has("dataobjects")) {
				result.put("dataobjects", defaultBackendObj);
				Log.d(TAG, "Adding default data objects backenddataobjects backend");
			}

		} catch (JSONException e) {
			// Failures are rethrown unchecked, so an unreadable app config fails the caller
			// instead of falling back.
			throw new RuntimeException("Could not create default backend", e);
		} catch (IOException e) {
			throw new RuntimeException("Could not resolve default backend from config", e);
		}
		return result;
	}

	/**
	 * Returns null for null input. Otherwise mutates in place, adding a url only to
	 * "dynappdataobject" entries that lack one.
	 */
	public static JSONObject addDefaultURLIfMissing(final Context context, JSONObject backends) {

		JSONObject result = null;

		if( backends == null ) {
			result = backends;
		} else {
			result = backends;
			Iterator<String> iterator = backends.keys();

			try {
				final AppConfig appConfig = AppConfig.readAppConfig(context);

				while(iterator.hasNext()) {
					final String backendName = iterator.next();
					final JSONObject contentObject = backends.optJSONObject(backendName);

					if (contentObject != null) {
						try {
							if( !contentObject.has("url") ) {
								if("dynappdataobject".equals(contentObject.optString("type")) ) {
									contentObject.put("url", appConfig.getEntityUrl(""));
								}
							}
							// Re-putting an existing key adds no keys, so the ongoing key
							// iteration is unaffected.
							backends.put(backendName, contentObject);
						} catch (JSONException e) {
							Log.e(TAG,"Could not add backend",e);
						}
					}
				}
			} catch (IOException e) {
				// If the app config cannot be read, the entries are returned unchanged.
				Log.e(TAG, "Failed to read configuration", e);
			}
		}

		return result;
	}

}
