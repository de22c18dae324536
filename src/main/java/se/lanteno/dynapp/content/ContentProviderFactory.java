/*
 * Picks the DynappContentProvider implementation for a data link or a URI. The data link or URI is
 * matched against fixed cases first. Otherwise the app configuration maps the link or scheme to a
 * class name, which is instantiated by reflection through a constructor that takes a Context.
 */
package se.lanteno.dynapp.content;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Constructor;

import se.lanteno.dynapp.AppConfig;
import se.lanteno.dynapp.store.DynappContentProviderRouter;

public class ContentProviderFactory {
    private final static String TAG = ContentProviderFactory.class.getSimpleName();

    public static DynappContentProvider createProvider(Context context, final String dataLink) {
        // A null link gets the plain provider, and the literal equal to
        // PreprocessorContentProvider.DATA_ITEMS_PREPROCESSOR selects the preprocessing provider.
        if (dataLink == null) {
            return new DefaultContentProvider(context);
        }
        if ("data-items-preprocessor".equals(dataLink)) {
            return new PreprocessorContentProvider(context);
        }
        try {
            // The named class must have a public constructor taking a Context and must implement
            // DynappContentProvider. A missing class, a missing constructor or a failed cast is
            // logged and falls through to the router.
            AppConfig appConfig = AppConfig.readFromAssetsDynappProperties(context);
            final String contentProviderClassName = appConfig.getContentProvider(dataLink);
            if (contentProviderClassName != null) {
                final Class<?> contentProviderClass = Class.forName(contentProviderClassName);
                final Constructor<?> constructor = contentProviderClass.getConstructor(Context.class);
                return (DynappContentProvider) constructor.newInstance(context);
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not create content provider", e);
        }
        // Reached both when the configuration names no class for the link and when reflection
        // fails.
        return new DynappContentProviderRouter(context);
    }

    public static DynappContentProvider createProviderFromScheme(Context context, final String uriString) {
        if (TextUtils.isEmpty(uriString)) {
            return new DefaultContentProvider(context);
        }

        Uri uri = Uri.parse(uriString);
        String scheme = uri.getScheme();
        // A string with no scheme, such as "items.json", gets the plain provider. With a query, as
        // in "items.json?match=type", it gets the preprocessor, which reads those parameters.
        if (TextUtils.isEmpty(scheme)) {
            if (TextUtils.isEmpty(uri.getQuery())) {
                return new DefaultContentProvider(context);
            } else {
                return new PreprocessorContentProvider(context);
            }
        }

        try {
            AppConfig appConfig = AppConfig.readFromAssetsDynappProperties(context);
            final String contentProviderClassName = appConfig.getContentProvider(scheme);
            if (contentProviderClassName != null) {
                final Class<?> contentProviderClass = Class.forName(contentProviderClassName);
                final Constructor<?> constructor = contentProviderClass.getConstructor(Context.class);
                return (DynappContentProvider) constructor.newInstance(context);
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not create content provider", e);
        }
        return new DynappContentProviderRouter(context);
    }
}
