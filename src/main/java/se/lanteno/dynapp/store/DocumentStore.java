/*
 * Contract for a document store that is initialised once with a context, applies updates and
 * reports the last value per StoreConfiguration, and creates content providers.
 */
package se.lanteno.dynapp.store;

import android.content.Context;

import se.lanteno.dynapp.content.DynappContentProvider;

public interface DocumentStore {
    
    String getLast(StoreConfiguration storeConfig);
    
    void update(StoreConfiguration storeConfig);

    void init(Context context);
    
    DynappContentProvider createDocumentProvider(Context context, StoreConfiguration storeConfig);
}
