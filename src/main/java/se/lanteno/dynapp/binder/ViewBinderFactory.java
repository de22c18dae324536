/*
 * Supplies one process-wide BinderProvider, created on first use. The class named by the app
 * config's view binder provider setting is instantiated by reflection with its no-argument
 * constructor; when no class is set, the object is not a BinderProvider or any exception occurs,
 * the default ViewBinderProvider is used instead.
 */
package se.lanteno.dynapp.binder;

import android.content.Context;
import android.util.Log;

import se.lanteno.dynapp.AppConfig;

public class ViewBinderFactory {

    private static final String TAG = ViewBinderFactory.class.getSimpleName();
    private static BinderProvider instance = null;

    public static BinderProvider getInstance(Context ctx) {
        if (instance == null) {
            instance = createViewBinderProvider(ctx);
        }
        return instance;
    }

    private static BinderProvider createViewBinderProvider(Context ctx) {
        try {
            AppConfig config = AppConfig.readFromAssetsDynappProperties(ctx);
            if (config.getViewBinderProvider() != null) {
                Object obj = Class.forName(config.getViewBinderProvider()).newInstance();
                if (obj instanceof BinderProvider) {
                    return (BinderProvider)obj;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not create ViewBinderProvider", e);
        }

        return new ViewBinderProvider();
    }
}
