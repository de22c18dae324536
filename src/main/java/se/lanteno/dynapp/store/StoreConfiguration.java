/*
 * Holds one store entry of the configuration manifest and turns it into what a sync needs. That is
 * an HTTP GET for the store's URL carrying auth and resume headers, and the cache file the
 * download is written to. parseStores builds the list from the manifest's "stores" array.
 */
package se.lanteno.dynapp.store;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.AppConfig;
import se.lanteno.dynapp.sync.SyncService;

public class StoreConfiguration {

    private static final String TAG = StoreConfiguration.class.getSimpleName();

    private String url;
    private String name;
    private String locale;
    private boolean isDefaultForLocale;
    private Sync sync;
    private AuthType authtype;

    /**
     * An entry that fails to parse is logged and skipped, so the list may be shorter than the
     * array; a missing "stores" array throws.
     */
    public static List<StoreConfiguration> parseStores(JSONObject manifest) throws JSONException {
        JSONArray storesJSON = manifest.getJSONArray("stores");
        List<StoreConfiguration> stores = new ArrayList<StoreConfiguration>();
        for (int i = 0; i < storesJSON.length(); i++) {
            try {
                stores.add(StoreConfiguration.parse(storesJSON.getJSONObject(i)));
            } catch (Exception e) {
                Log.e(TAG, "Invalid configuration", e);
            }
        }
        return stores;
    }

    private static StoreConfiguration parse(JSONObject storeJSON) throws JSONException {
        StoreConfiguration storeConf = new StoreConfiguration();
        // "url" and "name" are required: a missing one throws JSONException, which parseStores
        // catches.
        storeConf.url = storeJSON.getString("url");
        storeConf.name = storeJSON.getString("name");
        storeConf.locale = storeJSON.optString("locale", null);
        storeConf.isDefaultForLocale = storeJSON.optBoolean("defaultlocale", false);

        try {
            // Matching ignores case through toUpperCase; a missing or unknown value falls back to
            // ALWAYS, and authtype below falls back to NONE the same way.
            storeConf.sync = Sync.valueOf(storeJSON.optString("sync", Sync.ALWAYS.name()).toUpperCase());
        } catch (IllegalArgumentException e) {
            storeConf.sync = Sync.ALWAYS;
        }

        try {
            storeConf.authtype = AuthType.valueOf(storeJSON.optString("authtype", AuthType.NONE.name()).toUpperCase());
        } catch (IllegalArgumentException e) {
            storeConf.authtype = AuthType.NONE;
        }

        return storeConf;
    }

    public String getLocale() {
        return locale;
    }

    public boolean isDefaultForLocale() { return isDefaultForLocale; }

    public String getName() {
        return name;
    }

    public String getStoreIdentifier() {
        // E.g. name "news" with locale "sv" gives "news-sv"; without a locale, just "news".
        return name + (locale != null ? "-" + locale : "");
    }

    public Sync getSync() {
        return sync;
    }

    @Override
    public String toString() {
        return name + " - " + url + " - " + (locale != null ? locale : "") + " - " + sync + " - " + authtype;
    }

    public HttpGet createRequest(Context context, AppConfig appConfig) {
        HttpGet request = new HttpGet(url);
        SyncService.addFrameworkVersionHeader(request);
        request.setHeader("Accept", "application/json");
        // Only DYNAPP stores send the app's basic-auth and installation-id headers.
        if (authtype == AuthType.DYNAPP) {
            request.addHeader(appConfig.getBasicAuth());
            request.addHeader(appConfig.getInstallationId());
        }

        DocumentStore store = DocumentStoreProvider.getInstance(context).getDocumentStore(name);
        // The last event id stored for this configuration is sent back to the server; when there
        // is none, the header is omitted.
        String last = store.getLast(this);

        if (last != null) {
            request.setHeader("Last-Event-ID", last);
        }

        return request;
    }

    public File getUpdatesFile(Context context) {
        // Same naming as getStoreIdentifier, e.g. "update-news-sv.json" in the app cache
        // directory.
        String storeIdentifier = name + (locale != null ? "-" + locale : "");
        return new File(context.getCacheDir(), "update-" + storeIdentifier + ".json");
    }

    public void deleteUpdatesFile(Context context) {
        getUpdatesFile(context).delete();
    }
}
