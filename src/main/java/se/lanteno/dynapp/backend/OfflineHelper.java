package se.lanteno.dynapp.backend;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

import se.lanteno.dynapp.AppConfig;
import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.IO;
import se.lanteno.dynapp.concurrent.PreloadTaskExecutorProvider;
import se.lanteno.dynapp.content.JSONContent;
import se.lanteno.dynapp.sync.SyncService;
import se.lanteno.dynapp.view.backend.Backend;

/**
 * Fills the {@link CacheStore} at start, so backend requests can be answered offline. root.json may
 * list backend-request configurations under "preload". Each one with a "cache" object is fetched
 * on the preload executor and stored for those lifetimes (seconds) under the file name a body-less
 * {@link SendActionTask} of the same path uses. Copies that are still fresh are not fetched again.
 */
public class OfflineHelper {

	private static final String TAG = OfflineHelper.class.getSimpleName();

	private static OfflineHelper instance;
	private final Context context;

	private OfflineHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized OfflineHelper getInstance(Context context) {
		if (instance == null) {
			instance = new OfflineHelper(context);
		}
		return instance;
	}

	public void preloadCache() {
		PreloadTaskExecutorProvider.provideExecutor().execute(new Runnable() {
			@Override
			public void run() {
				JSONArray preload;
				try {
					preload = new JSONObject(new DataProvider(context).getString("root.json")).optJSONArray("preload");
				} catch (Exception e) {
					Log.e(TAG, "Could not read preload configuration", e);
					return;
				}
				for (int i = 0; preload != null && i < preload.length(); i++) {
					try {
						preload(preload.getJSONObject(i));
					} catch (Exception e) {
						Log.e(TAG, "Could not preload " + preload.opt(i), e);
					}
				}
			}
		});
	}

	private void preload(JSONObject configuration) throws IOException {
		final String filename = configuration.optString("path").hashCode() + ".cachefile";
		final JSONObject cache = configuration.optJSONObject("cache");
		final Backend backend = BackendActionRouter.getInstance(context).buildBackend(configuration.optString("backend", "default"), new JSONContent(new JSONObject()));
		if (cache == null || backend == null || CacheStore.getInstance().useCachedVersion(context, filename)) {
			return;
		}
		final HttpRequestBase request = RequestCreator.createRequest(configuration, backend.getUrl(configuration), null);
		SyncService.addFrameworkVersionHeader(request);
		backend.preprocess(context, request);
		final HttpResponse response = AppConfig.readAppConfig(context).getProcessor().processRequest(new DefaultHttpClient(), request);
		final int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode >= 200 && statusCode < 300 && response.getEntity() != null) {
			InputStream content = response.getEntity().getContent();
			try {
				CacheStore.getInstance().save(context, filename, content, cache.optInt("max-age") * 1000,
						cache.optInt("stale-if-error") * 1000, cache.optInt("stale-while-revalidate") * 1000);
			} finally {
				IO.closeQuietly(content);
			}
		}
	}
}
