/*
 * Builds DynappGlideUrlLoader instances that all share one thread-safe connection pool, created in
 * the constructor with http on port 80 and https on port 443. Each build call wraps that pool in a
 * fresh DefaultHttpClient. teardown shuts the pool down, and the clients already built stay tied
 * to that closed pool.
 */
package se.lanteno.dynapp.imageloader;

import android.content.Context;

import com.a.a.d.c.c_2;
import com.a.a.d.c.s;
import com.a.a.d.c.t;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;

import se.lanteno.dynapp.RequestProcessor;

public class DynappGlideUrlLoaderFactory implements t {

    private final ClientConnectionManager connectionManager;
    private RequestProcessor requestProcessor;

    public DynappGlideUrlLoaderFactory(RequestProcessor requestProcessor) {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("https",SSLSocketFactory.getSocketFactory(), 443));
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        // ThreadSafeClientConnManager lets the clients from every build call send requests from
        // several threads at once over the same pool.
        connectionManager = new ThreadSafeClientConnManager(new BasicHttpParams(),schemeRegistry);
        this.requestProcessor = requestProcessor;
    }

    @Override
    public s build(Context context, c_2 options) {
        DefaultHttpClient httpClient = new DefaultHttpClient(connectionManager, new BasicHttpParams());
        return new DynappGlideUrlLoader(context, requestProcessor, httpClient);
    }

    @Override
    public void teardown() {
        connectionManager.shutdown();
    }
}
