/*
 * Serves a manifest of the stores in the current store configuration as JSON content. The manifest
 * is loaded on construction and reloaded each time onGroupChanged fires for this provider's group,
 * after which the registered listener is told with an empty identifier. A URI with no path
 * segments addresses the whole manifest, and a first path segment selects stores by name.
 */
package se.lanteno.dynapp.store;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.OnGroupChanged;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.DynappContentProvider;
import se.lanteno.dynapp.content.JSONContent;
import se.lanteno.dynapp.util.TextUtil;

/**
 * Provides a manifest of all stores in the current store configuration.
 */
public class MetaContentProvider implements OnGroupChanged, DynappContentProvider {

    private static final String TAG = MetaContentProvider.class.getSimpleName();

    private final Context context;
    private OnGroupChanged listener;
    /**
     * Random per instance, so each provider subscribes to and forgets its own group.
     */
    private final String groupId = UUID.randomUUID().toString();
    /**
     * Null when loading failed; available then returns false and getContent throws.
     */
    private JSONObject manifest;
    private DataProvider dataProvider;

    public MetaContentProvider(Context context) {
        this.context = context.getApplicationContext();
        dataProvider = new DataProvider(context.getApplicationContext(), groupId);
        update();
    }

    private void update() {
        try {
            manifest = DocumentStoreConfiguration.loadManifest(dataProvider);
        } catch (IOException e) {
            manifest = null;
        }
    }

    @Override
    public boolean available(String uri) {
        boolean found = false;

        if (manifest != null) {
            Uri parsedUri = Uri.parse(uri);
            List pathSegments = parsedUri.getPathSegments();
            if (pathSegments.size() == 0) {
                return true;
            }

            try {
                JSONArray stores = manifest.getJSONArray("stores");
                for (int i = 0; i < stores.length(); i++) {
                    JSONObject store = stores.getJSONObject(i);
                    if (store.getString("name").equals(pathSegments.get(0))) {
                        found = true;
                        break;
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "Invalid store configuration", e);
            }
        }

        return found;
    }

    @Override
    public Content getContent(String uri) {
        // IOExceptions are passed on to the caller without being declared
        try {
            if (manifest == null) {
                throw new IOException("No store manifest present");
            }

            Uri parsedUri = Uri.parse(uri);
            List pathSegments = parsedUri.getPathSegments();
            if (pathSegments.size() == 0) {
                return new JSONContent(manifest);
            }

            // Every store whose name matches is collected, so a name listed once per locale yields
            // several entries.
            try {
                JSONArray stores = manifest.getJSONArray("stores");
                JSONArray storesCopy = new JSONArray();
                for (int i = 0; i < stores.length(); i++) {
                    JSONObject store = stores.getJSONObject(i);
                    if (store.getString("name").equals(pathSegments.get(0))) {
                        String locale = store.optString("locale", null);

                        if (locale != null) {
                            Locale loc = new Locale(locale);
                            // The language is named in its own language, e.g. locale "sv" gives
                            // "Svenska". The key is written onto the manifest's own store object,
                            // so it also appears in later whole-manifest responses.
                            store.put("language", TextUtil.capitalizeFirstLetter(loc.getDisplayLanguage(loc)));
                        }

                        storesCopy.put(store);
                    }
                }

                JSONObject content = new JSONObject();
                content.put("stores", storesCopy);
                return new JSONContent(content);
            } catch (JSONException e) {
                // JSON errors become an IOException, which reaches the caller through rethrow even
                // though getContent declares none.
                IOException ioe = new IOException(e.getMessage());
                ioe.initCause(e.getCause());
                throw ioe;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @Override
    public void register(OnGroupChanged listener) {
        this.listener = listener;
        DataProvider.register(context, this, groupId);
    }

    @Override
    public void forget() {
        DataProvider.remove(context, groupId);
        listener = null;
    }

    @Override
    public void onGroupChanged(String identifier) {
        // Update then reads the manifest through a new DataProvider bound to the same group id.
        dataProvider = new DataProvider(context, groupId);
        update();

        if (listener != null) {
            // An empty identifier is passed on, not the one received.
            listener.onGroupChanged("");
        }
    }

    @Override
    public Uri getUri(String uri) throws IOException {
        // Only content is served; URI lookups always fail.
        throw new IOException("Operation not supported.");
    }

    /**
     * Relies on generic erasure: the cast to T is unchecked, so any Throwable is thrown as it is
     * and callers need not declare it. The RuntimeException return type only lets callers write
     * "throw rethrow(...)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
