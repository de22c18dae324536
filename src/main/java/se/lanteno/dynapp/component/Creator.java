/*
 * A named factory: name() is the key used for registration and lookup, and create builds the
 * component from a context.
 */
package se.lanteno.dynapp.component;

import android.content.Context;

public interface Creator {
    String name();
    Object create(Context context);
}
