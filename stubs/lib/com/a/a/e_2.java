// Stand-in for the image loader's Glide (obfuscated name e_2): one registry of model loaders per process.
package com.a.a;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import com.a.a.d.c.c_2;
import com.a.a.d.c.s;
import com.a.a.d.c.t;

public class e_2 {
    private static e_2 instance;
    private final Context context;
    private final Map<Class<?>, s> loaders = new HashMap<>();

    private e_2(Context context) {
        this.context = context;
    }

    /** get */
    public static synchronized e_2 a(Context context) {
        if (instance == null) {
            instance = new e_2(context.getApplicationContext());
        }
        return instance;
    }

    /** with: the loader itself makes the requests. */
    public static e_2 b(Context context) {
        return a(context);
    }

    /** register: only InputStream resources are loaded, so the loader is kept by model class. */
    public synchronized <T, Y> void a(Class<T> modelClass, Class<Y> resourceClass, t<T, Y> factory) {
        loaders.put(modelClass, factory.build(context, new c_2()));
    }

    /** from: a request for models of this class. */
    public synchronized <T> b_2<T> a(Class<T> modelClass) {
        return new b_2<>(loaders.get(modelClass));
    }

    static synchronized void reset() {
        instance = null;
    }
}
