package se.lanteno.dynapp.backend;

import android.content.Context;

import org.apache.http.client.methods.HttpRequestBase;

import se.lanteno.dynapp.RequestProcessor;
import se.lanteno.dynapp.view.backend.Backend;
import se.lanteno.dynapp.view.backend.ReturnType;

/**
 * Performs a GET on a back end; the body is ignored.
 */
public class GetAsyncTask extends BaseAsyncTask {

	public GetAsyncTask(Context context, RequestProcessor requestProcessor, Backend backend, String path, String tag, ReturnType returnType) {
		super(context, requestProcessor, backend, path, tag, returnType);
	}

	@Override
	protected HttpRequestBase createRequest(String url, String body) {
		return BackendHelper.createGetRequest(url);
	}
}
