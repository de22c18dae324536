/*
 * Loads store configurations from the manifest that root.json names under "documentstore", then
 * resolves store URIs to one configuration using the current language. resolveConfiguration
 * accepts only store URIs whose authority is the store name. Among entries with that name, the
 * last one that has no locale or matches the language wins, while an entry marked default for its
 * locale is taken only if nothing has been chosen yet and can still be replaced by a later match.
 */
package se.lanteno.dynapp.store;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.Localization;

public class DocumentStoreConfiguration
{
    private static final String TAG = DocumentStoreConfiguration.class.getSimpleName();
    
    private final List<StoreConfiguration> stores = new ArrayList<StoreConfiguration>();

    public static DocumentStoreConfiguration getConfiguration(DataProvider dataProvider) throws IOException, JSONException
    {
        DocumentStoreConfiguration ret = new DocumentStoreConfiguration();
        
        JSONObject configFile = loadManifest(dataProvider);
        // Without a manifest the configuration has no stores.
        if (configFile != null) {
            ret.stores.addAll(StoreConfiguration.parseStores(configFile));
        }
        
        return ret;
    }

    public List<StoreConfiguration> getStores() {
        // Callers get a read-only view of the list.
        return Collections.unmodifiableList(stores);
    }

    public StoreConfiguration resolveConfiguration(String uri) {
        StoreConfiguration ret = null;
        if (TextUtils.isEmpty(uri)) {
            Log.w(TAG, "Can not resolve store configuration without uri");
        } else {
            String locale = Localization.instance().getLocale().getLanguage();
            Uri parse = Uri.parse(uri);
            String table = parse.getAuthority();
            if (!TextUtils.isEmpty(parse.getScheme()) && parse.getScheme().equals("store") && !TextUtils.isEmpty(table))
            {
                ret = getStoreConfiguration(locale, table);
            }
        }
        return ret;
    }

    private StoreConfiguration getStoreConfiguration(final String locale, final String table) {
        StoreConfiguration ret = null;
        for (StoreConfiguration storeConfig : stores) {
            if (storeConfig.getName().equals(table)) {
                // Example: with news(en) then news(sv, default) and language fr, en does not match
                // and ret is still null, so sv is chosen; with language en, en is chosen and sv is
                // skipped because ret is already set.
                if (storeConfig.getLocale() == null || storeConfig.getLocale().equals(locale) || ret == null && storeConfig.isDefaultForLocale())
                {
                    ret = storeConfig;
                }
            }
        }
        return ret;
    }

    /**
     * True when the configuration resolved for the current language has the same locale as the one
     * given, including both having none; only the locale is compared.
     */
    public boolean isCurrentLocale(StoreConfiguration storeConfig) {
        boolean ret = false;
        StoreConfiguration storeConfig2 = getStoreConfiguration(Localization.instance().getLocale().getLanguage(), storeConfig.getName());
        
        if (storeConfig2 != null)
        {
            if (storeConfig2.getLocale() != null)
            {
                ret = storeConfig2.getLocale().equals(storeConfig.getLocale());
            }
            else
            {
                ret = storeConfig.getLocale() == null;
            }
        }
        
        return ret;
    }

    /**
     * Returns null when root.json has no or an empty "documentstore" entry; JSON errors in either
     * file are wrapped in NoConfigurationException.
     */
    public static JSONObject loadManifest(DataProvider data_provider) throws IOException {
        String path;
        try
        {
            JSONObject root = new JSONObject(data_provider.getString("root.json"));
            path = root.optString("documentstore");
            if (!TextUtils.isEmpty(path))
            {
                return new JSONObject(data_provider.getString(path));
            }
        }
        catch (JSONException e)
        {
            throw new NoConfigurationException(e);
        }
        return null;
    }

}
