// Stand-in for the image loader's ModelLoaderFactory (obfuscated name t).
package com.a.a.d.c;

import android.content.Context;

public interface t<T, Y> {
    s<T, Y> build(Context context, c_2 factories);

    void teardown();
}
