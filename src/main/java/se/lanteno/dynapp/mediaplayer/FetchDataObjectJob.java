/*
 * Job for FetchAsyncTask that fetches a data object, by path, from the entity URL that AppConfig
 * computes, and writes it to the given filename.
 */
package se.lanteno.dynapp.mediaplayer;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

import se.lanteno.dynapp.AppConfig;

public class FetchDataObjectJob implements FetchAsyncJob {
	
	private String filename;
	private String dataObjectPath;
	private AppConfig appConfig;

	public FetchDataObjectJob(String filename, String dataObjectPath, AppConfig appConfig) {
		this.filename = filename;
		this.dataObjectPath = dataObjectPath;
		this.appConfig = appConfig;
	}

	@Override
	public HttpRequestBase createRequest() {
		final String uri = appConfig.getEntityUrl(dataObjectPath);
		HttpRequestBase request = new HttpGet(uri);
		// Every request carries the config's proxy authorization header; MediaPlayerService's
		// direct-streaming path sends the same header as a map.
		request.addHeader(appConfig.getProxyAuth());
		return request;
	}

	@Override
	public String getFilename() {
		return filename;
	}

}
