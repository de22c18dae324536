package se.lanteno.dynapp.backend;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

/**
 * Builds the HTTP request of a "backend-request" action.
 */
public final class RequestCreator {

	private RequestCreator() {
	}

	/**
	 * A request with a body (bound values or content sent with "sendall") is a JSON POST, and one
	 * without is a GET.
	 */
	public static HttpRequestBase createRequest(JSONObject configuration, String url, String body) {
		return body != null ? BackendHelper.createPostRequest(url, body) : BackendHelper.createGetRequest(url);
	}
}
