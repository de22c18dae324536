/*
 * Snapshot of an HttpURLConnection's outcome, read in full in the constructor so the caller can
 * disconnect immediately afterwards. The body comes from the input stream, or from the error
 * stream when reading that fails, and is null when neither gives text.
 */
package se.lanteno.dynapp.helper;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.NoSuchElementException;
import java.util.Scanner;

class MediaRecorderHelper$URLConnectionResult {
    /**
     * Stays -1 when the connection is null or the status cannot be read, which makes is2xx false.
     */
    private int responseCode = -1;
    private String responseBody;
    private String responseMessage;

    public MediaRecorderHelper$URLConnectionResult(HttpURLConnection connection) {
        if(connection != null) {
            try {
                responseCode = connection.getResponseCode();
                responseMessage = connection.getResponseMessage();
                InputStream is = connection.getInputStream();
                // The "\\A" delimiter makes Scanner return the whole stream as one token; an empty
                // stream throws NoSuchElementException, leaving the body null.
                responseBody = new Scanner(is).useDelimiter("\\A").next();
            } catch (IOException e) {
                Log.e(MediaRecorderHelper.TAG, "Could not read response", e);
                InputStream is = connection.getErrorStream();
                try {
                    responseBody = is == null ? null : new Scanner(is).useDelimiter("\\A").next();
                } catch (NoSuchElementException e1) {
                    Log.e(MediaRecorderHelper.TAG, "No error text", e);
                    responseBody = null;
                }
            } catch (NoSuchElementException e) {
                Log.e(MediaRecorderHelper.TAG, "No response", e);
                responseBody = null;
            }
        } else {
            Log.e(MediaRecorderHelper.TAG, "No connection to get result from");
        }
    }

    /**
     * A missing body is reported as an IOException so that callers' I/O handling covers it.
     */
    public String getResponseBody() throws IOException {
        if(responseBody != null) {
            return responseBody;
        } else {
            throw new IOException("Could not read from HttpURLConnection in stream");
        }
    }

    public boolean is2xx() {
        return responseCode >= 200 && responseCode < 300;
    }
}
