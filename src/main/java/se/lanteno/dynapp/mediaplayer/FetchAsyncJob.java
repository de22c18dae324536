package se.lanteno.dynapp.mediaplayer;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * One download of {@link FetchAsyncTask}: the request to send and the file to save its body to.
 */
public interface FetchAsyncJob {

	String getFilename();

	HttpRequestBase createRequest();
}
