package se.lanteno.dynapp;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Executes a request with the given client and returns its response.
 */
public interface RequestProcessor {
    /**
     * @param httpClient The client executing the request
     * @param request The request to process
     * @return The response
     */
    HttpResponse processRequest(HttpClient httpClient, HttpUriRequest request) throws IOException;
}
