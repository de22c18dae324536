/*
 * Holds the single ComponentManager for the process and builds it lazily on the first getInstance
 * call. Which class to build comes from the componentprovider setting that AppConfig reads from
 * assets. Without that setting, a plain ComponentManager is used.
 */
package se.lanteno.dynapp.component;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Constructor;

import se.lanteno.dynapp.AppConfig;

public class ComponentProviderFactory {

    private static ComponentManager instance = null;

    public static ComponentManager getInstance(Context context) {
        // The manager is built once, and later calls return it regardless of the context they
        // pass.
        if (instance == null) {
            instance = createManager(context);
        }

        return instance;
    }

    private static ComponentManager createManager(Context context) {
        ComponentManager result;

        try {
            AppConfig config = AppConfig.readFromAssetsDynappProperties(context);
            if (!TextUtils.isEmpty(config.getComponentprovider())) {
                // The named class must be a ComponentManager or a subclass of it. The first
                // constructor in the array returned by getConstructors is invoked with no
                // arguments.
                Class<?> clazz = Class.forName(config.getComponentprovider());
                Constructor<?>[] constructors = clazz.getConstructors();
                result = (ComponentManager) constructors[0].newInstance();
            } else {
                //Create default component manager when no provider is configured.
                result = new ComponentManager();
            }
        } catch(Exception e) {
            // Any failure along the way, whether reading the config, a missing class, a wrong type
            // or a failing constructor, surfaces as an unchecked RuntimeException.
            throw new RuntimeException(e);
        }

        return result;
    }
}
