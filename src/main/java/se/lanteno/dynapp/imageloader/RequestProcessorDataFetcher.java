/*
 * Fetches image bytes for one DynappUrl. It builds an HTTP GET carrying the URL's headers and
 * sends it through the RequestProcessor, using the extended call when the processor supports it
 * and the URL has a JSON configuration. Only a 200 response yields a stream. Other responses have
 * their body consumed and become an IOException, and processor exceptions are wrapped in an
 * IOException that keeps the original as its cause. cancel only sets a flag, which loadData checks
 * before building and before sending the request; when it is set, loadData returns null instead of
 * a stream.
 */
package se.lanteno.dynapp.imageloader;

import android.content.Context;
import android.util.Log;

import com.a.a.d.a.c_2;
import com.a.a.g_2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicHeader;

import se.lanteno.dynapp.ExtendedRequestProcessor;
import se.lanteno.dynapp.RequestProcessor;

public class RequestProcessorDataFetcher implements c_2 {
    private final static String TAG = RequestProcessorDataFetcher.class.getSimpleName();

    private DynappUrl dynappUrl;
    private HttpClient httpClient;
    private RequestProcessor processor;
    private String id;
    private boolean isCancelled;
    private final Context context;

    public RequestProcessorDataFetcher(Context context, RequestProcessor processor, HttpClient httpClient, DynappUrl dynappUrl) {
        this.httpClient = httpClient;
        this.dynappUrl = dynappUrl;
        this.processor = processor;
        this.context = context;
        // The id is just the URL string, so fetchers for the same URL with different headers or
        // configuration report the same id.
        this.id = dynappUrl.toStringUrl();
    }

    @Override
    public InputStream loadData(g_2 priority) throws Exception {
        if (isCancelled) {
           return null;
        }
        HttpGet get = new HttpGet(dynappUrl.toStringUrl());
        for (Map.Entry<String, String> e : dynappUrl.getHeaders().entrySet()) {
            get.setHeader(new BasicHeader(e.getKey(), e.getValue()));
        }
        if (isCancelled) {
            return null;
        }
        HttpResponse response;
        try {
            if (processor instanceof ExtendedRequestProcessor && dynappUrl.getRequestConfiguration() != null) {
                response = ((ExtendedRequestProcessor) processor).processRequestExtended(httpClient, get, context, dynappUrl.getRequestConfiguration());
            } else {
                response = processor.processRequest(httpClient, get);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Could not fetch image", ex);
            Exception nee = new IOException("Could not fetch image");
            nee.initCause(ex);
            throw nee;
        }
        // The entity stream is returned to the caller still open, and cleanup below does nothing
        // to release it.
        if (response != null && response.getStatusLine().getStatusCode() == 200) {
            return response.getEntity().getContent();
        } else {
            // Consuming the body of a rejected response lets its pooled connection be reused.
            if (response != null && response.getEntity() != null) {
                response.getEntity().consumeContent();
            }
            throw new IOException("Could not load: " + dynappUrl.toStringUrl() + " (" + (response != null ? response.getStatusLine().getReasonPhrase() : null) + ")");
        }
    }

    @Override
    public void cleanup() {
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void cancel() {
        isCancelled = true;
    }
}
