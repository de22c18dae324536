/*
 * Process-wide registry that maps a document store name to a DocumentStore. AppConfig supplies a
 * class name for the store; that class is instantiated reflectively, initialised with the
 * application context and cached by class name. The default store is returned when no class is
 * configured, when the class is not a DocumentStore, or when creation fails.
 */
package se.lanteno.dynapp.store;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import se.lanteno.dynapp.AppConfig;

public class DocumentStoreProvider
{
	private static final String TAG = DocumentStoreProvider.class.getSimpleName();

    /**
     * Created lazily by getInstance, which is synchronized on the class.
     */
    private static DocumentStoreProvider instance;

    /**
     * Keyed by class name, so store names configured with the same class share one instance.
     */
    private final Map<String, DocumentStore> stores = new HashMap<String, DocumentStore>();
	private final Context context;
	private final AppConfig config;
	private final DefaultDocumentStore defaultDocumentStore;

    public DocumentStoreProvider(Context context)
	{
		this.context = context.getApplicationContext();
		config = AppConfig.readFromAssetsDynappProperties(context.getApplicationContext());
		defaultDocumentStore = new DefaultDocumentStore(context.getApplicationContext());
    }

    public synchronized static DocumentStoreProvider getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new DocumentStoreProvider(context);
        }
        return instance;
    }

    public DocumentStore getDocumentStore(String documentStoreName)
    {
        DocumentStore ret = defaultDocumentStore;
        try
        {
            String documentStore = config.getDocumentStore(documentStoreName);
            if (!TextUtils.isEmpty(documentStore))
            {
                if (stores.containsKey(documentStore))
                {
                    ret = stores.get(documentStore);
                }
                else
                {
                    // Needs an accessible no-argument constructor; any failure is caught below and
                    // the default store is returned.
                    Object newInstance = Class.forName(documentStore).newInstance();
                    // An object that is not a DocumentStore is not cached, so it is created again
                    // on every call.
                    if (newInstance instanceof DocumentStore)
                    {
                        ((DocumentStore) newInstance).init(context);
                        stores.put(documentStore, (DocumentStore) newInstance);
                        
                        ret = (DocumentStore) newInstance;
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "Could not create document store for: "+documentStoreName, e);
        }
        
        return ret;
    }

}
