package se.lanteno.dynapp.backend;

import android.content.Context;
import android.support.v4.app.al;
import android.util.Log;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.OnGroupChanged;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.JSONContent;
import se.lanteno.dynapp.view.backend.Backend;

/**
 * Class for routing back end actions to the correct back end and for
 * building {@link se.lanteno.dynapp.view.backend.Backend}.
 */
public class BackendActionRouter implements OnGroupChanged {

	private static final String TAG = BackendActionRouter.class.getSimpleName();

	/**
	 * Random per instance, so this router's DataProvider registration and reads use a group key no
	 * other registrant shares.
	 */
	private final String group = UUID.randomUUID().toString();

	private static BackendActionRouter instance = null;
	private final Context context;
	private JSONObject backends;

	/**
	 * Creates the router.
	 *
	 * @param context is used to get the application context in case it's called from an activity context.
	 */
	protected BackendActionRouter(final Context context) {
		// The application context is kept because the singleton outlives any activity passed in.
		this.context = context.getApplicationContext();
		// Registered before the first load, so any later group change re-runs updateConfiguration.
		DataProvider.register(this.context, this, group);
		updateConfiguration();
	}

	public static BackendActionRouter getInstance(final Context context) {
		// Only the first caller's context is used; contexts passed on later calls are ignored.
		if (instance == null) {
			instance = new BackendActionRouter(context);
		}
		return instance;
	}

	private void updateConfiguration() {
		try {

			final DataProvider dataProvider = new DataProvider(this.context, group);
			// root.json names the file holding the backends map. Any failure here, a missing file
			// or bad JSON, leaves backends null.
			final JSONObject root = new JSONObject(dataProvider.getString("root.json"));
			backends = new JSONObject(dataProvider.getString(root.getString("backends")));
		} catch (Exception e) {
			Log.e(TAG, "Could not update configuration, adding default dynappdataobjects backend", e);

			backends = null;
		}
		// Order matters: URLs are filled on existing entries first. With null, this returns null
		// and the next call builds a fresh object holding "default" and "dataobjects".
		backends = BackendHelper.addDefaultURLIfMissing(context, backends);
		backends = BackendHelper.addDefaultBackendsIfNeeded(context, backends);
	}

	@Override
	public void onGroupChanged(final String group) {
		updateConfiguration();
	}

	/**
	 * Takes all parameters into account when creating and sending request.
	 *
	 * @param activity used for context bindings
	 * @param config the configuration of the backend service
	 * @param body the original body of the request
	 * @param affinity the caller object with affinity to the backend service
	 */
	public void handleSendAction(final al activity, final JSONObject config, final String body, final ViewAffinity affinity) {

		if(backends == null) {
			Log.e(TAG, "No backends present.");
			return;
		}

		if(config == null) {
			Log.e(TAG, "No configuration for backend request");
			return;
		}

		try {

			JSONObject content = null;
			String boundBody = null;

			// With sendall the raw body is sent without bindings, and content stays an empty
			// object.
			if (config.optBoolean("sendall", false)) {
				boundBody = body;
			} else {

				try {
					// A null body is bound against an empty object.
					content = (body != null) ? new JSONObject(body) : new JSONObject();
					final JSONObject map = ContentBinder.bindValues(activity, content, config.optJSONArray("bindings"));
					boundBody = map != null ? map.toString() : null;
				} catch (JSONException e) {
					Log.e(TAG, "Content is not a valid JSONObject", e);
					return;
				}

			}

			if(content == null) {
				content = new JSONObject("{}");
			}
			// A missing "backend" key falls back to "default", which addDefaultBackendsIfNeeded
			// always adds.
			final String backendKey = config.optString("backend", "default");
			// An unknown backend key throws JSONException, which is caught below, and no request
			// is sent.
			final Backend backend = new Backend(backends.getString(backendKey), new JSONContent(content));

			executeTask(activity, backend, config, boundBody, affinity);

		} catch (JSONException e) {
			Log.e(TAG, "Could not find backend configuration");
		}
	}

	public Backend buildBackend(final String backend, final Content content){
		Backend result = null;
		try {
			// Returns null when the key is absent from the configuration.
			result = new Backend(backends.getString(backend), content);
		} catch (JSONException e) {
			Log.e(TAG,"Could not build backend",e);
		}
		return result;
	}

	protected void executeTask(final al activity, final Backend backend, final JSONObject config, final String boundBody, final ViewAffinity affinity) {
		SendActionTask sendTask = new SendActionTask(activity, backend, config, boundBody, affinity);

		BackendTimeoutHandler backendTimeOutHandler = new BackendTimeoutHandler(sendTask);
		// The timeout is armed before execution; a timeout of zero or less sets none.
		backendTimeOutHandler.stopLoadingAfterSeconds(backend.getTimeout());

		sendTask.execute();
	}

}
