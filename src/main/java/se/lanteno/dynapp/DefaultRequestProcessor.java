/*
 * Executes an HTTP request on the given Apache HttpClient, first giving a DefaultHttpClient that
 * has no proxy authentication handler one that reports no authentication request and no
 * challenges.
 */
package se.lanteno.dynapp;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractAuthenticationHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

public class DefaultRequestProcessor implements RequestProcessor {

	@Override
	public HttpResponse processRequest(HttpClient client,
			HttpUriRequest request) throws IOException {
		// The handler is set on the client itself, so it stays for every later request on that
		// client.
		proxyAuthenticationWorkAround(client);

        // I/O errors from execute reach the caller unchanged.
        return client.execute(request);
	}

    /**
     * Installs a proxy authentication handler that never requests authentication
     * on a DefaultHttpClient that has none set.
     */
    private void proxyAuthenticationWorkAround(HttpClient client) {
        if (client instanceof DefaultHttpClient) {

            // An existing handler is left untouched; only a null one is replaced.
            if (((DefaultHttpClient) client).getProxyAuthenticationHandler() == null) {
                ((DefaultHttpClient) client).setProxyAuthenticationHandler(new AbstractAuthenticationHandler() {
                    @Override
                    public boolean isAuthenticationRequested(HttpResponse response, HttpContext context) {
                        // Proxy authentication is never requested
                        return false;  
                    }

                    @Override
                    public Map getChallenges(HttpResponse response, HttpContext context) {
                        // No challenges
                        return new HashMap();
                    }
                });
            }
        }
    }
}
