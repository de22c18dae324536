/*
 * Turns a start intent into one background HTTP request. The action picks a GET or POST task, the
 * backend and path extras pick the target, and the body extra is handed to the task when it runs.
 * A timeout handler is armed from the backend's timeout before execution. The reload action only
 * reloads the backend configuration held by the base service.
 */
package se.lanteno.dynapp.backend;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.IOException;

import se.lanteno.dynapp.AppConfig;
import se.lanteno.dynapp.DefaultRequestProcessor;
import se.lanteno.dynapp.RequestProcessor;
import se.lanteno.dynapp.view.backend.Backend;
import se.lanteno.dynapp.view.backend.ReturnType;

/**
 * Service for performing GET/POST requests.
 */
public class BackendService extends BaseBackendService {

	private static final String TAG = BackendService.class.getSimpleName();

	@Override
	protected String getServiceTag() {
		return TAG;
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		final String action = intent.getAction();
		final String body = intent.getStringExtra("se.lanteno.dynapp-body");
		final String tag = intent.getStringExtra("se.lanteno.dynapp-tag");
		final ReturnType returnType = (ReturnType) intent.getSerializableExtra("returnType");

		// A missing return type extra, which the helper omits when it is null, falls back to
		// STRING.
		ReturnType type = returnType != null ? returnType : ReturnType.STRING;

		RequestProcessor processor;
		try {
			final AppConfig appConfig = AppConfig.readAppConfig(this);
			processor = appConfig.getProcessor();
		} catch (IOException e) {
			// An unreadable config does not abort the request; the default processor is used
			// instead.
			Log.e(TAG, "Could not read config, using default request processor", e);
			processor = new DefaultRequestProcessor();
		}

		BaseAsyncTask reqTask = null;
		if ("se.lanteno.dynapp-get".equals(action)) {
			reqTask = new GetAsyncTask(this, processor, getBackend(intent), getBackendPath(intent), tag, type);
		} else if ("se.lanteno.dynapp-post".equals(action)) {
			reqTask = new PostAsyncTask(this, processor, getBackend(intent), getBackendPath(intent), tag, type);
		} else if("se.lanteno.dynapp-reload-configuration".equals(action)) {
			// The reload action builds no task, so nothing is executed below.
			loadBackendConfiguration();
		}

		if (reqTask != null) {
			Backend backend = getBackend(intent);
			BackendTimeoutHandler backendTimeOutHandler = new BackendTimeoutHandler(reqTask);
			backendTimeOutHandler.stopLoadingAfterSeconds(backend.getTimeout());

			execute(reqTask,body);
		}

		// START_NOT_STICKY keeps the system from recreating the service with a null intent after
		// it is killed.
		return START_NOT_STICKY;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void execute(final BaseAsyncTask reqTask, String body) {
		/*
		 Execute on a thread pool executor to allow several requests at the same time
		 instead of executing each request serially.
		 */
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1){
			// The body becomes params[0] of the task; it is null for GET requests.
			reqTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, body);
		} else {
			reqTask.execute(body);
		}

	}

}
