/*
 * Extends the request-processing contract with one method that runs an HTTP request on a given
 * client, also passing the caller's Android context and JSON parameters.
 */
package se.lanteno.dynapp;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

/**
 * Extended request processor with support for the caller context
 */
public interface ExtendedRequestProcessor extends RequestProcessor {

	public abstract HttpResponse processRequestExtended(HttpClient httpClient,
			HttpUriRequest request, Context context, JSONObject params);


}
