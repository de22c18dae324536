/*
 * Supplies a fresh DataProvider built on the given context for each newInstance call.
 */
package se.lanteno.dynapp.dataprovider;

import android.content.Context;

import se.lanteno.dynapp.DataProvider;

/**
 * Default {@link DataProviderFactory}.
 */
public class DefaultDataProviderFactory implements DataProviderFactory {

    @Override
    public DataProvider newInstance(Context context) {
        return new DataProvider(context);
    }

}
