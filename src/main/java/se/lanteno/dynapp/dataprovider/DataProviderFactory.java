package se.lanteno.dynapp.dataprovider;

import android.content.Context;

import se.lanteno.dynapp.DataProvider;

/**
 * Factory for creating {@link DataProvider} instances.
 */
public interface DataProviderFactory {

    /**
     * Create new instances of {@link DataProvider}.
     *
     * @param context context
     * @return new instances of {@link DataProvider}
     */
    public DataProvider newInstance(Context context);

}
