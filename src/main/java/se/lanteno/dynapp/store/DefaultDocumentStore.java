/*
 * Default DocumentStore that applies updates with DefaultUpdateParser and reads the last value
 * through a new StoreUpdater built for each call and configuration; init does nothing.
 */
package se.lanteno.dynapp.store;

import android.content.Context;

import se.lanteno.dynapp.content.DynappContentProvider;

public class DefaultDocumentStore implements DocumentStore {

    private final Context context;

    public DefaultDocumentStore(Context context) {
        // Holding the application context keeps the store from retaining a shorter-lived caller
        // context.
        this.context = context.getApplicationContext();
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public String getLast(StoreConfiguration storeConfig) {
        return new StoreUpdater(context, storeConfig).getLast();
    }

    @Override
    public void update(StoreConfiguration storeConfig) {
        new DefaultUpdateParser().updateStore(context, new StoreUpdater(context, storeConfig), storeConfig);
    }

    @Override
    public DynappContentProvider createDocumentProvider(Context context, StoreConfiguration storeConfig) {
        return new DefaultDocumentStoreProvider(context, storeConfig);
    }

}
