/*
 * Runs one update of a store. The store's request is sent through the app's request processor, a
 * 200 response body is saved to the store's update file, and the document store of that name then
 * applies it. The file exists only during the run: it is deleted before the download and again in
 * finally, whatever the outcome.
 */
package se.lanteno.dynapp.store;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;

import se.lanteno.dynapp.AppConfig;
import se.lanteno.dynapp.IO;
import se.lanteno.dynapp.RequestProcessor;
import se.lanteno.dynapp.util.TextUtil;

public class Updater {

    private static final String TAG = Updater.class.getName();

    /**
     * Any failure surfaces as an IOException. The update file is deleted before and
     * after, so each run starts with no leftover file and leaves none behind.
     */
    protected static void update(Context context, AppConfig appConfig, DefaultHttpClient httpClient, StoreConfiguration storeConfiguration) throws IOException {
        try {
            try {

                storeConfiguration.deleteUpdatesFile(context);

                downloadUpdate(context, appConfig, httpClient, storeConfiguration);
                DocumentStoreProvider.getInstance(context).getDocumentStore(storeConfiguration.getName()).update(storeConfiguration);

            } catch (Exception e) {
                // Any exception, checked or not, is rethrown as an IOException with the same
                // message.
                IOException ioe = new IOException(e.getMessage());
                ioe.initCause(e.getCause());
                throw ioe;
            } finally {
                storeConfiguration.deleteUpdatesFile(context);
            }
        } catch (Throwable undeclared) {
            // Errors not caught above pass through rethrow unchanged.
            throw rethrow(undeclared);
        }
    }

    private static void downloadUpdate(Context context, AppConfig appConfig, DefaultHttpClient httpClient, StoreConfiguration storeConfiguration) {
        // IOExceptions are passed on to the caller without being declared
        try {
            long start = System.currentTimeMillis();

            RequestProcessor requestProcessor = appConfig.getProcessor();

            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try {

                HttpResponse response = requestProcessor.processRequest(httpClient, storeConfiguration.createRequest(context, appConfig));
                int statusCode = response.getStatusLine().getStatusCode();

                if (statusCode == 200) {
                    // getContentLength is negative when the length is unknown; the value is only
                    // logged.
                    String contentLength = TextUtil.readableSize(response.getEntity().getContentLength());
                    Log.d(TAG, "Downloading update for " + storeConfiguration + ": " + contentLength);
                    inputStream = response.getEntity().getContent();
                    fileOutputStream = new FileOutputStream(storeConfiguration.getUpdatesFile(context));
                    IO.copy(inputStream, fileOutputStream);
                } else {
                    // Thrown before any file is created, so no update file is written for a failed
                    // request.
                    throw new IOException(String.format("Update request failed, status code %s", statusCode));
                }
            } finally {
                // Runs whether or not the copy succeeded; either stream may still be null here.
                IO.closeQuietly(inputStream);
                IO.closeQuietly(fileOutputStream);
                Log.d(TAG, String.format("Update (" + storeConfiguration + ") request took %s ms.", System.currentTimeMillis() - start));
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
