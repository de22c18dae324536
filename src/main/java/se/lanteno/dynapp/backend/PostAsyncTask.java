package se.lanteno.dynapp.backend;

import android.content.Context;

import org.apache.http.client.methods.HttpRequestBase;

import se.lanteno.dynapp.RequestProcessor;
import se.lanteno.dynapp.view.backend.Backend;
import se.lanteno.dynapp.view.backend.ReturnType;

/**
 * Performs a POST of a JSON body on a back end. A missing body is sent as an empty one.
 */
public class PostAsyncTask extends BaseAsyncTask {

	public PostAsyncTask(Context context, RequestProcessor requestProcessor, Backend backend, String path, String tag, ReturnType returnType) {
		super(context, requestProcessor, backend, path, tag, returnType);
	}

	@Override
	protected HttpRequestBase createRequest(String url, String body) {
		return BackendHelper.createPostRequest(url, body != null ? body : "");
	}
}
