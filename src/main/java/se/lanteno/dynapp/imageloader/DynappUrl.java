/*
 * Adds a per-request JSON configuration to a URL-and-headers value, which
 * RequestProcessorDataFetcher reads to choose the extended request path.
 */
package se.lanteno.dynapp.imageloader;

import com.a.a.d.c.e;
import com.a.a.d.c.f;

import org.json.JSONObject;

public class DynappUrl extends e {
    private JSONObject requestConfiguration;

    public DynappUrl(String url, f headers, JSONObject requestConfiguration) {
        super(url, headers);
        this.requestConfiguration = requestConfiguration;
    }

    public JSONObject getRequestConfiguration() {
        return requestConfiguration;
    }
}
