// Stand-in for the image loader's GlideUrl (obfuscated name e): a URL with its request headers.
package com.a.a.d.c;

import java.util.Map;

public class e {
    private final String url;
    private final f headers;

    public e(String url, f headers) {
        this.url = url;
        this.headers = headers;
    }

    public String toStringUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers.getHeaders();
    }
}
