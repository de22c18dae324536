/*
 * Turns each DynappUrl model into a RequestProcessorDataFetcher that shares this loader's context,
 * request processor and HTTP client; the requested width and height are ignored.
 */
package se.lanteno.dynapp.imageloader;

import android.content.Context;

import com.a.a.d.a.c_2;
import com.a.a.d.c.s;

import org.apache.http.client.HttpClient;

import se.lanteno.dynapp.RequestProcessor;

public class DynappGlideUrlLoader implements s {
    private HttpClient httpClient;
    private final RequestProcessor processor;
    private Context context;

    public DynappGlideUrlLoader(Context context, RequestProcessor requestProcessor, HttpClient httpClient) {
        this.httpClient = httpClient;
        this.processor = requestProcessor;
        this.context = context;
    }

    public c_2 getResourceFetcher(DynappUrl url, int width, int height) {
        return new RequestProcessorDataFetcher(context, processor, httpClient, url);
    }

    @Override
    public c_2 getResourceFetcher(Object model, int width, int height) {
        // The model is cast without a check, so any model that is not a DynappUrl fails with a
        // ClassCastException.
        return getResourceFetcher((DynappUrl) model, width, height);
    }
}
