// Stand-in for the image loader's LazyHeaders.Builder (obfuscated name n).
package com.a.a.d.c;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class n {
    private final Map<String, String> headers = new LinkedHashMap<>();

    /** addHeader */
    public n a(String key, String value) {
        headers.put(key, value);
        return this;
    }

    /** build */
    public f a() {
        final Map<String, String> built = Collections.unmodifiableMap(new LinkedHashMap<>(headers));
        return () -> built;
    }
}
