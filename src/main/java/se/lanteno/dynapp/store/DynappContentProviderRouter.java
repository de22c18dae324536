package se.lanteno.dynapp.store;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.Localization;
import se.lanteno.dynapp.OnGroupChanged;
import se.lanteno.dynapp.content.DefaultContentProvider;
import se.lanteno.dynapp.content.DynappContentProvider;
import se.lanteno.dynapp.content.local.LocalContentProvider;

/**
 * Routes content providers.
 */
public class DynappContentProviderRouter implements DynappContentProvider {

    private static final String TAG = DynappContentProviderRouter.class.getSimpleName();

    private final Context context;
    /**
     * Stays null when no configuration exists or it cannot be read or parsed; routing then uses
     * only the URI prefixes.
     */
    private DocumentStoreConfiguration configuration;
    /**
     * Keyed by store name only, so configurations that share a name but differ in locale share one
     * provider.
     */
    private final Map documentProviders = new HashMap(); // map config name -> content provider
    /**
     * Keyed by the full URI, like the meta map below, so each distinct local URI gets its own
     * provider instance.
     */
    private final Map localContentProviders = new HashMap(); // map uri -> content provider
    private final Map metaContentProviders = new HashMap(); // map uri -> content provider
    private final DefaultContentProvider defaultContentProvider;
    private final DataProvider dataProvider;
    /**
     * Kept so providers created after register are registered too; null means no listener is
     * active.
     */
    private OnGroupChanged listener;

    public DynappContentProviderRouter(Context context) {
        Localization.init(context);
        this.context = context.getApplicationContext();
        this.defaultContentProvider = new DefaultContentProvider(context);
        dataProvider = new DataProvider(context.getApplicationContext());

        // A missing configuration passes silently and read or parse failures are logged; all three
        // leave configuration null without failing construction.
        try {
            configuration = DocumentStoreConfiguration.getConfiguration(dataProvider);
        } catch (NoConfigurationException e) {
            // Ignore
        } catch (IOException e) {
            Log.e(TAG, "Could not read document store configuration", e);
        } catch (JSONException e) {
            Log.e(TAG, "Invalid document store configuration", e);
        }
    }

    @Override
    public boolean available(String uri) {
        boolean found = false;

        // An empty or null URI is reported unavailable without consulting any provider.
        if (!TextUtils.isEmpty(uri)) {
            DynappContentProvider provider = getProvider(uri);
            found = provider.available(uri);
        }
        return found;
    }

    @Override
    public Object getContent(String uri) throws IOException {
        return getProvider(uri).getContent(uri);
    }

    @Override
    public void register(OnGroupChanged listener) {
        this.listener = listener;

        // Registration covers every cached provider plus the default one; providers created later
        // are registered in getProvider.
        for (String identifier : (Set<String>) documentProviders.keySet()) {
            ((DynappContentProvider) documentProviders.get(identifier)).register(listener);
        }

        for (String uri : (Set<String>) metaContentProviders.keySet()) {
            ((DynappContentProvider) metaContentProviders.get(uri)).register(listener);
        }

        for (String uri : (Set<String>) localContentProviders.keySet()) {
            ((DynappContentProvider) localContentProviders.get(uri)).register(listener);
        }

        defaultContentProvider.register(listener);
    }

    @Override
    public void forget() {
        // Does nothing unless a listener is set, so calling it twice or before register has no
        // effect.
        if (listener != null) {
            listener = null;
            for (String identifier : (Set<String>) documentProviders.keySet()) {
                ((DynappContentProvider) documentProviders.get(identifier)).forget();
            }

            for (String uri : (Set<String>) metaContentProviders.keySet()) {
                ((DynappContentProvider) metaContentProviders.get(uri)).forget();
            }

            for (String uri : (Set<String>) localContentProviders.keySet()) {
                ((DynappContentProvider) localContentProviders.get(uri)).forget();
            }

            defaultContentProvider.forget();
        }
    }

    private DynappContentProvider getProvider(String uri) {
        DynappContentProvider contentProvider;

        // Configured stores take precedence: a URI the configuration resolves never reaches the
        // prefix checks below.
        if (configuration != null) {
            StoreConfiguration storeConfig = configuration.resolveConfiguration(uri);

            if (storeConfig != null) {
                contentProvider = (DynappContentProvider) documentProviders.get(storeConfig.getName());

                if (contentProvider != null) {
                    return contentProvider;
                }

                // The first request for a store name creates its provider from the document store
                // of that name and caches it.
                DocumentStore store = DocumentStoreProvider.getInstance(context).getDocumentStore(storeConfig.getName());
                contentProvider = store.createDocumentProvider(context, storeConfig);
                documentProviders.put(storeConfig.getName(), contentProvider);

                // A provider created after register gets the current listener now, because
                // register only reached the providers that existed then.
                if (listener != null) {
                    contentProvider.register(listener);
                }

                return contentProvider;
            }
        }

        // With no matching configured store the prefix decides, and a null URI ends at the default
        // provider.
        if (uri != null && uri.startsWith("store://meta")) {
            contentProvider = (DynappContentProvider) metaContentProviders.get(uri);

            if (contentProvider == null) {
                contentProvider = new MetaContentProvider(context);
                metaContentProviders.put(uri, contentProvider);

                if (listener != null) {
                    contentProvider.register(listener);
                }
            }
        } else if (uri != null && uri.startsWith("local://")) {
            contentProvider = (DynappContentProvider) localContentProviders.get(uri);

            if (contentProvider == null) {
                contentProvider = new LocalContentProvider(context);
                localContentProviders.put(uri, contentProvider);

                if (listener != null) {
                    contentProvider.register(listener);
                }
            }
        } else {
            // Anything else is served by the single default provider, which register and forget
            // address directly.
            contentProvider = defaultContentProvider;
        }

        return contentProvider;
    }

    @Override
    public Uri getUri(String uri) throws IOException {
        return getProvider(uri).getUri(uri);
    }
}
