/*
 * Runs one configured backend request off the UI thread and routes its result either to configured
 * response actions or to scene events. onPreExecute first checks a file cache keyed by the request
 * path and body, and may show a cached page, either skipping the network for a fresh entry or
 * still fetching for stale-while-revalidate. doInBackground sends the request, reads the whole
 * body as a string, records the status code or IOException in fields, and caches 2xx bodies using
 * Cache-Control headers or the configured cache settings. onPostExecute then either runs the
 * response action matching the status, closing the progress dialog, or publishes response, error
 * and status events under "event:backend/<requestid>/". The phases communicate only through the
 * flags and fields set in earlier phases.
 */
package se.lanteno.dynapp.backend;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.ae;
import android.support.v4.app.al;
import android.support.v4.app.as;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.AppConfig;
import se.lanteno.dynapp.DynappActivity;
import se.lanteno.dynapp.IO;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.binder.ValueResolver;
import se.lanteno.dynapp.content.JSONContent;
import se.lanteno.dynapp.dialog.ProgressDialogFragment;
import se.lanteno.dynapp.event.Event;
import se.lanteno.dynapp.event.EventBus;
import se.lanteno.dynapp.event.EventBusProvider;
import se.lanteno.dynapp.event.Scope;
import se.lanteno.dynapp.sync.SyncService;
import se.lanteno.dynapp.util.AppUtil;
import se.lanteno.dynapp.util.UIUtil;
import se.lanteno.dynapp.view.backend.Backend;
import se.lanteno.dynapp.view.backend.BackendAuthDialog;
import se.lanteno.dynapp.view.backend.BackendAuthHandler;

public class SendActionTask extends AsyncTask<Void, Void, String> {

	private static final String TAG = SendActionTask.class.getSimpleName();

	protected final UUID cacheUUID = UUID.randomUUID();
	protected final al fragmentActivity;
	private final JSONObject configuration;
	private final Backend backend;
	private final String body;
	private final DefaultHttpClient client = new DefaultHttpClient();

	/**
	 * Stays 0 when no response arrived, for example after an IOException; getResponseAction treats
	 * 0 while offline as an internet error.
	 */
	private int statusCode = 0;

	private IOException error;

	private final ViewAffinity originAffinity;

	private final String requestId;

	/**
	 * Set when a fresh cache entry was shown in onPreExecute, which makes doInBackground skip the
	 * network and return "".
	 */
	protected boolean usedCacheVerison;

	protected String filename;

	/**
	 * Set when a stale cache entry was shown; the request still runs so the cache is refreshed,
	 * but the result is not shown again.
	 */
	protected boolean usedStaleWhileRevalidateVersion;

	public SendActionTask(final al activity,
			Backend backend,
			JSONObject configuration,
			String body,
			ViewAffinity originAffinity) {
		this.backend = backend;
		this.originAffinity = originAffinity;
		this.fragmentActivity = activity;
		this.configuration = configuration;
		this.body = body;
		// The request id defaults to "0" and becomes part of every event topic this task
		// publishes.
		this.requestId = configuration.optString("requestid", "0");

		// Create filename
		String key = getConfiguration().optString("path");
		if (body != null) {
			key += body;
		}

		// The same path and body always map to the same cache file, so a repeated request reads
		// the entry an earlier one saved.
		int code = key.hashCode();
		filename = String.valueOf(code) + ".cachefile";
	}

	@Override
	protected void onPreExecute() {
		final String filename = this.filename;
		if (CacheStore.getInstance().useCachedVersion(fragmentActivity, filename)) {
			if (showCachePage()) {
				usedCacheVerison = true;
				if (!hasResponseActions()) {
					publishStatus(((EventBusProvider)fragmentActivity).getEventBus(), "cache");
				}
			}
		} else if (CacheStore.getInstance().useStaleWhileRevalidate(fragmentActivity, filename)) {
			if (showCachePage()) {
				usedStaleWhileRevalidateVersion = true;
				if (!hasResponseActions()) {
					publishStatus(((EventBusProvider)fragmentActivity).getEventBus(), "cache");
				}
			}
		} else if (hasResponseActions()) {
			showDialog();
		} else if (fragmentActivity instanceof EventBusProvider) {
			publishStatus(((EventBusProvider)fragmentActivity).getEventBus(), "active");
		}
	}

	private void publishStatus(final EventBus eventBus, final String status) {
		final String topic = "event:backend/" + requestId + "/status";
		eventBus.publish(new Event(Scope.SCENE, topic, status, true));
	}

	@Override
	protected String doInBackground(Void... params) {

		String content = null;
		if (!usedCacheVerison) {
			final HttpRequestBase request = createRequest(backend.getUrl(configuration), body);
			SyncService.addFrameworkVersionHeader(request);
			backend.preprocess(fragmentActivity, request);

			if (AppUtil.isDebuggable(fragmentActivity)) {
				Log.d(TAG, request.getMethod()+" " + request.getURI().toString());
				if (body != null) {
					Log.d(TAG, "Body: \n"+body);
				}
			}

			HttpResponse response = null;
			HttpEntity entity;
			InputStream responseStream = null;
			try {
				AppConfig appConfig = AppConfig.readAppConfig(fragmentActivity);
				response = appConfig.getProcessor().processRequest(client, request);
				statusCode = response.getStatusLine().getStatusCode();

				if (AppUtil.isDebuggable(fragmentActivity)) {
					Log.d(TAG, "Response (" + statusCode + ")");
				}
				entity = response.getEntity();
				if (entity != null) {
					String charSet = null;
					try {
						charSet = EntityUtils.getContentCharSet(entity);
					} catch (ParseException e) {
						// Ignore, defaults to UTF-8
					}
					charSet = charSet != null ? charSet : "UTF-8";
					responseStream = entity.getContent();
					content = "";
					Scanner s = null;
					try {
						// The "\\A" delimiter makes the whole stream a single token, so next()
						// returns the full body; an empty body throws NoSuchElementException and
						// leaves content as "".
						s = new Scanner(responseStream, charSet).useDelimiter("\\A");
						content = s.next();
					} catch (NoSuchElementException e) {
						// Happens when content is empty, no need to handle
						// this exception
					}
					if (AppUtil.isDebuggable(fragmentActivity)) {
						Log.d(TAG, "Body:\n" + content);
					}
					// Only successful responses are cached; error bodies are never saved.
					if (statusCode >= 200 && statusCode < 300) {
						final Header[] headers = response.getAllHeaders();
						checkForCaching(headers, content);
					}
				}
			} catch (IOException e) {
				error = e;
				Log.e(TAG, "Could not complete request", e);
			} finally {
				IO.closeQuietly(responseStream);
			}
			// Returns null when the response has no entity or the request failed with an
			// IOException.
			return content;
		}
		return "";
	}

	@Override
	protected void onPostExecute(String result) {
		// A fresh or stale cached page was already handled in onPreExecute, so the network result
		// is not handled a second time.
		if (usedCacheVerison || usedStaleWhileRevalidateVersion) {
			// The cached response has already been handled
		} else if (hasResponseActions()) {
			hideDialog();

			// For a non-2xx status, a stale-if-error cache entry is shown in place of the error,
			// and the later branches are skipped only if showing it succeeded.
			if ((statusCode < 200 || statusCode >= 300) && //
			    CacheStore.getInstance().useStaleIfError(fragmentActivity, filename) && //
			    showCachePage()) {
				// Stale cached page shown instead
			} else if (statusCode == 401) {
				presentAuthDialog();
			} else {
				try {
					final JSONObject action = getResponseAction(getStatusCode());
					if (action == null) {
						Log.e(TAG, "No default action");
					} else {
						handleAction(action, result);
					}
				} catch (JSONException e) {
					Log.e(TAG, "Could not resolve an action from configuration", e);
				}
			}
		} else {
			if (fragmentActivity instanceof EventBusProvider) {
				if (statusCode == 401) {
					presentAuthDialog();
				} else if ((statusCode >= 200 && statusCode < 300) || //
						!CacheStore.getInstance().useStaleIfError(fragmentActivity, filename) || //
						!showCachePage()) {

					if (error != null) {
						final String topic = "event:backend/" + requestId + "/error";
						((EventBusProvider)fragmentActivity).getEventBus().publish(new Event(Scope.SCENE, topic, error.getLocalizedMessage(), true));
					} else {
						// The event payload is {"statuscode": n, "body": ...}, where body is the
						// parsed JSON object when the result parses and the raw string otherwise,
						// and is left out for an empty result.
						JSONObject response = new JSONObject();
						try {
							response.put("statuscode", statusCode);
							if (!TextUtils.isEmpty(result)) {
								try {
									response.put("body", new JSONObject(result));
								} catch (JSONException e) {
									response.put("body", result);
								}
							}
							final String topic = "event:backend/" + requestId + "/response";
							((EventBusProvider)fragmentActivity).getEventBus().publish(new Event(Scope.SCENE, topic, response.toString(), true));
						} catch (JSONException e) {
							Log.e(TAG, "Could not create response event", e);
						}
					}
					publishStatus(((EventBusProvider)fragmentActivity).getEventBus(), error == null ? "success" : "error");
				} else {
					publishStatus(((EventBusProvider)fragmentActivity).getEventBus(), "cache");
				}
			}
		}
	}

	private void presentAuthDialog() {
		if (getBackend().getHandlesAuth()) {
			final BackendAuthDialog dialog = BackendAuthDialog.newInstance(BackendAuthHandler.getInstance(getFragmentActivity()), getBackend().getRealm());
			dialog.show(getFragmentActivity().getSupportFragmentManager(), "authdialog");
		} else {
			displayAuthorizationError();
		}
	}

	/**
	 * Returns the first entry whose status range contains the code, or else the last non-matching
	 * entry marked default. With minstatuscode 200 and no maxstatuscode the range is 200..200, so
	 * 204 matches only an entry that sets maxstatuscode, such as 299. Throws JSONException when
	 * "responseaction" is missing.
	 */
	protected JSONObject getResponseAction(int statusCode)
			throws JSONException {

		JSONObject defaultObject = null;
		final JSONArray array = configuration.getJSONArray("responseaction");
		for (int i = 0; i < array.length(); ++i) {
			JSONObject actionObject = array.getJSONObject(i);
			final int minCode = actionObject.optInt("minstatuscode", 0);
			final int maxCode = actionObject.optInt("maxstatuscode", minCode);
			if (statusCode >= minCode && statusCode <= maxCode) {
				return actionObject;
			} else if (actionObject.optBoolean("default", false)) {
				defaultObject = actionObject;
			}
		}

		// Status 0 while offline replaces any default with a dialog showing the internet error
		// string.
		if (statusCode == 0 && !AppUtil.isConnectedToInternet(fragmentActivity)) {
			defaultObject = new JSONObject()
				.put("action",    "show-dialog")
				.put("parameter", fragmentActivity.getResources().getString(R.string.internet_error));
		} else {
			Log.d(TAG, "No matching action for " + statusCode + ", using default");
		}
		return defaultObject;
	}

	/**
	 * Builds an Action from the description and the parsed response and runs it; failures are
	 * logged, not rethrown.
	 */
	protected void handleAction(JSONObject actionDescription, String responseData) {
		final boolean removeCurrentView = actionDescription.optBoolean(
				"removecurrentview", false);
		try {
			final JSONContent content = getResponseContent(responseData);
			final Action.Builder actionBuilder = new Action.Builder()
					.fromJson(fragmentActivity, actionDescription, content);

			// Plain-text or non-JSON responses become the action's selection instead of bound
			// content.
			if (content == null) {
				// No parsed JSON, set whole response as selection
				actionBuilder.setSelection(responseData);
			}

			final Action action = actionBuilder.build(fragmentActivity);
			if (action.canHandle(fragmentActivity)) {
				action.handle(fragmentActivity);
			} else {
				throw new Exception("Unsupported action: " + action);
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to perform action", e);
		} finally {
			// The view is removed in finally, so this happens even when the action failed or was
			// unsupported.
			if (removeCurrentView) {
				// On a tablet, a view opened in the detail pane is removed within the activity,
				// while in every other case the whole activity is finished.
				if (UIUtil.isTablet(fragmentActivity)
						&& originAffinity == ViewAffinity.DETAIL) {

					final as supportFragmentManager = fragmentActivity
							.getSupportFragmentManager();
					if (supportFragmentManager.e() > 0) {
						supportFragmentManager.c();
					} else {
						if (fragmentActivity instanceof DynappActivity) {
							((DynappActivity) fragmentActivity)
									.resetDefaultDetailView();
						}
					}
				} else {
					fragmentActivity.finish();
				}
			}
		}
	}

	/**
	 * Returns content for a JSON object, wraps a JSON array under "items" (so "[1,2]" becomes
	 * {"items":[1,2]}), and returns null for null or non-JSON text.
	 */
	protected JSONContent getResponseContent(String responseData) {
		if (responseData != null) {
			JSONContent content = null;
			try {
				content = new JSONContent(responseData);
			} catch (JSONException json1) {
				// not object, maybe array?
				try {
					JSONArray jsonArray = new JSONArray(responseData);
					JSONObject wrapper = new JSONObject();
					wrapper.put("items", jsonArray);
					content = new JSONContent(wrapper);
				} catch (JSONException e) {
					// NOOP, handle content as plain text
				}
			}

			return content;
		} else {
			return null;
		}
	}

	protected HttpRequestBase createRequest(final String path, final String body) {
		return RequestCreator.createRequest(configuration, path, body);
	}

	protected void showDialog() {
		final String title = configuration.optString("waitmessage");
		final ProgressDialogFragment dialog = ProgressDialogFragment
				.newInstance(ValueResolver.getValue(fragmentActivity, title, null));
		dialog.show(fragmentActivity.getSupportFragmentManager(), "dialog");
	}

	/**
	 * Pairs with showDialog, which registers the progress dialog under the "dialog" tag.
	 */
	protected void hideDialog() {
		final Fragment fragment = fragmentActivity.getSupportFragmentManager().a(
				"dialog");
		if (fragment != null && fragment instanceof ae) {
			((ae) fragment).getDialog().dismiss();
		}
	}

	protected void displayAuthorizationError() {
		Toast.makeText(fragmentActivity, "Unauthorized", Toast.LENGTH_SHORT)
				.show();
	}

	public int getStatusCode() {
		return statusCode;
	}

	public al getFragmentActivity() {
		return fragmentActivity;
	}

	public JSONObject getConfiguration() {
		return configuration;
	}

	protected Backend getBackend() {
		return backend;
	}

	private boolean hasResponseActions() {
		return configuration.optJSONArray("responseaction") != null;
	}

	/**
	 * Treats cancellation as a completed request with status 408 and body "{}", so the 408
	 * response action or a response event with statuscode 408 is produced.
	 */
	public void onPostCancel() {
		// Set a 408 statuscode
		this.statusCode = HttpStatus.SC_REQUEST_TIMEOUT;
		// Handle the cancelation as a finished request
		onPostExecute("{}");
	}

	/**
	 * Directive values are in seconds and converted to milliseconds, so "max-age=60" gives 60000.
	 * A later directive of the same kind overwrites an earlier one.
	 */
	private void checkForCaching(final Header[] headers, final String result) {
		int maxAge = 0;
		int staleWhileRevalidate = 0;
		int staleIfError = 0;

		for (Header header : headers) {
			if ("cache-control".equalsIgnoreCase(header.getName())) {
				for (String token : header.getValue().split(",")) {
					if (token != null) {
						token = token.toLowerCase().trim();
						if (token.startsWith("max-age=")) {
							maxAge = Integer.parseInt(token.substring("max-age=".length())) * 1000;
						} else if (token.startsWith("stale-if-error=")) {
							staleIfError = Integer.parseInt(token.substring("stale-if-error=".length())) * 1000;
						} else if (token.startsWith("stale-while-revalidate=")) {
							staleWhileRevalidate = Integer.parseInt(token.substring("stale-while-revalidate=".length())) * 1000;
						}
					}
				}
			}
		}

		// Values from the configuration override the response headers
		if (getConfiguration().has("cache")) {
			final JSONObject cache = getConfiguration().optJSONObject("cache");
			if (cache != null) {
				if (cache.has("max-age")) {
					maxAge = cache.optInt("max-age") * 1000;
				}
				if (cache.has("stale-if-error")) {
					staleIfError = cache.optInt("stale-if-error") * 1000;
				}
				if (cache.has("stale-while-revalidate")) {
					staleWhileRevalidate = cache.optInt("stale-while-revalidate") * 1000;
				}
			}
		}

		// Nothing is saved unless at least one of the three lifetimes is positive.
		if (maxAge > 0 || staleIfError > 0 || staleWhileRevalidate > 0) {
			saveCache(result, maxAge, staleIfError, staleWhileRevalidate);
		}
	}

	protected void saveCache(String result, int maxAge, int staleIfError, int staleWhileRevalidate) {
		// An empty filename turns off saving.
		if (!"".equals(filename)) {
			CacheStore.getInstance().save(
					fragmentActivity, filename,
					new ByteArrayInputStream(result.getBytes()),
					maxAge,
					staleIfError,
					staleWhileRevalidate);
		}
	}

	/**
	 * Returns true only when a cache entry exists, the configuration has an action for status 200,
	 * and the entry was read and passed to handleAction; in every case the cache stream is closed.
	 */
	protected boolean showCachePage() {
		boolean result = false;
		final InputStream cachedStream = CacheStore.getInstance().open(fragmentActivity, filename);
		try {
			final JSONObject responseAction = getResponseAction(HttpStatus.SC_OK);
			if (cachedStream != null && responseAction != null) {
				try {
					final byte[] stream = IO.toByteArray(cachedStream);
					// Decodes with the platform default charset, matching the result.getBytes()
					// call used when saving.
					final String responseData = new String(stream);
					handleAction(responseAction, responseData);
					result = true;
				} catch (IOException e) {
					// Cache unreadable, not shown
				}
			}
		} catch (JSONException e) {
			// No usable response action, cache not shown
		} finally {
			IO.closeQuietly(cachedStream);
		}
		return result;
	}
}
