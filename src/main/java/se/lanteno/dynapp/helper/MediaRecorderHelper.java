/*
 * Uploads recordings to a Backend over HTTP. uploadMediaFile starts a MediaRecorderHelper$1 thread
 * and returns at once; that thread chains the three package-private request methods. Each request
 * method opens a connection, sets the method and lets the Backend preprocess it before headers or
 * body are written. It then reads the whole result into a MediaRecorderHelper$URLConnectionResult
 * before disconnecting.
 */
package se.lanteno.dynapp.helper;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import se.lanteno.dynapp.IO;
import se.lanteno.dynapp.view.backend.Backend;

/**
 * Helper for uploading media recording files.
 */
public class MediaRecorderHelper {
    static final String TAG = MediaRecorderHelper.class.getSimpleName();

    /**
     * There is no callback or return value; outcomes are only logged by the thread.
     */
    public static void uploadMediaFile(final Context context,
                                       final File file,
                                       final Backend backend,
                                       final String path,
                                       final String sender,
                                       final float duration) {
        Thread t = new MediaRecorderHelper$1(file, backend, path, context, sender, duration);
        t.start();
    }

    static MediaRecorderHelper$URLConnectionResult getDataObject(String urlStr, Context context, Backend modifier) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) (new URL(urlStr)).openConnection();
        urlConnection.setRequestMethod("GET");
        // Preprocessing comes after the method is set and before anything is sent, while request
        // properties can still be changed.
        modifier.preprocess(context, urlConnection);
        MediaRecorderHelper$URLConnectionResult res = new MediaRecorderHelper$URLConnectionResult(urlConnection);
        urlConnection.disconnect();
        return res;
    }

    static MediaRecorderHelper$URLConnectionResult putStringDataObject(String urlStr, Context context, String json, Backend modifier, String mimeType) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) (new URL(urlStr)).openConnection();
        // Must be set before getOutputStream is called, which is what opens the request body.
        urlConnection.setDoOutput(true);
        urlConnection.setRequestMethod("PUT");
        modifier.preprocess(context, urlConnection);
        // addRequestProperty appends values, so a Content-Type already added by preprocess would
        // be kept alongside this one.
        urlConnection.addRequestProperty("Content-Type", mimeType);
        urlConnection.addRequestProperty("Accept", "text/plain");
        OutputStream outputStream = urlConnection.getOutputStream();
        // getBytes uses the platform default charset.
        outputStream.write(json.getBytes());
        // Building the result reads the status, which completes the request before disconnect.
        MediaRecorderHelper$URLConnectionResult res = new MediaRecorderHelper$URLConnectionResult(urlConnection);
        urlConnection.disconnect();
        return res;
    }

    static MediaRecorderHelper$URLConnectionResult putFileDataObject(String urlStr, Context context, File file, Backend modifier, String mimeType) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) (new URL(urlStr)).openConnection();
        urlConnection.setDoOutput(true);
        urlConnection.setRequestMethod("PUT");
        modifier.preprocess(context, urlConnection);
        urlConnection.addRequestProperty("Content-Type", mimeType);
        urlConnection.addRequestProperty("Accept", "text/plain");
        OutputStream outputStream = urlConnection.getOutputStream();
        final FileInputStream fileInput = new FileInputStream(file);
        // The file's bytes are streamed into the request body through IO.copy.
        IO.copy(fileInput, outputStream);
        MediaRecorderHelper$URLConnectionResult res = new MediaRecorderHelper$URLConnectionResult(urlConnection);
        urlConnection.disconnect();
        return res;
    }

}
