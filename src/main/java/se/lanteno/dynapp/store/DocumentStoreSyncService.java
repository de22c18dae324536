/*
 * Background service that, for each intent, loads the store configurations and app config and
 * syncs every store through Updater.update using one shared HTTP client. Stores with locale sync
 * are skipped unless they are the configuration for the current language. A failure in one store
 * is logged and the loop moves on, while configuration errors end the run and a missing
 * configuration is ignored silently.
 */
package se.lanteno.dynapp.store;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

import se.lanteno.dynapp.AppConfig;
import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.Localization;

public class DocumentStoreSyncService extends IntentService {
    
    private static final String TAG = DocumentStoreSyncService.class.getName();
    
    /**
     * One client per service instance, reused for all stores and intents.
     */
    private final DefaultHttpClient client = new DefaultHttpClient();
    
    public DocumentStoreSyncService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Initialised first because isCurrentLocale reads the current locale.
            Localization.init(this);
            DocumentStoreConfiguration configuration = DocumentStoreConfiguration.getConfiguration(new DataProvider(this));
            AppConfig config = AppConfig.readAppConfig(this);
            
            for (StoreConfiguration storeConfig : configuration.getStores()) {
                try {
                    if (storeConfig.getSync() == Sync.LOCALE && !configuration.isCurrentLocale(storeConfig))
                    {
                        Log.d(TAG, "Skipping "+storeConfig+" as it is not the current locale");
                    }
                    else
                    {
                        Log.d(TAG, "Syncing store: "+storeConfig);
                        Updater.update(this, config, client, storeConfig);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Failed to sync store: "+storeConfig, e);
                }
            }
        } catch (NoConfigurationException e1) {
            // Ignore
        } catch (IOException e) {
            Log.e(TAG, "Failed to parse configuration", e);
        } catch (JSONException e) {
            Log.e(TAG, "Invalid configuration", e);
        }
    }

}
