/*
 * Background thread that uploads one recording in three requests. It first PUTs the audio to url
 * plus a timestamp id plus "/audio.m4a", then GETs the object at url plus id. Finally it PUTs that
 * JSON back with sender, duration and date added. A failed step logs and stops, and an existing
 * file is deleted on every path.
 */
package se.lanteno.dynapp.helper;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.binder.DateFormatHelper;
import se.lanteno.dynapp.view.backend.Backend;

final class MediaRecorderHelper$1 extends Thread {
    final File file;
    final Backend backend;
    final String path;
    final Context context;
    final String sender;
    final float duration;

    MediaRecorderHelper$1(File file, Backend backend, String path, Context context, String sender, float duration) {
        super();
        this.file = file;
        this.backend = backend;
        this.path = path;
        this.context = context;
        this.sender = sender;
        this.duration = duration;
    }

    @Override
    public void run() {
        // If the file does not exist, nothing is uploaded or deleted.
        if(file.exists()) {
            String url = backend.getUrl(path);

            try {
                final Date now = new Date();
                final DateFormat dateFormat = DateFormatHelper.getDateFormatter("yyyy-MM-dd'_'HH:mm:ss");
                // The id has one-second resolution, so two uploads to the same path within the
                // same second share an id; it is appended directly to url, so any separator must
                // already be part of url.
                final String idString = dateFormat.format(now);

                MediaRecorderHelper$URLConnectionResult result;

                result = MediaRecorderHelper.putFileDataObject(url + idString + "/audio.m4a", this.context, file, this.backend, "audio/mp4");
                if (!result.is2xx()) {
                    Log.e(MediaRecorderHelper.TAG, "Error uploading: " + result.getResponseBody());
                    return;
                }

                // Reads back, as JSON, what the server holds at the id.
                result = MediaRecorderHelper.getDataObject(url + idString, this.context, this.backend);
                if (!result.is2xx()) {
                    Log.e(MediaRecorderHelper.TAG, "Error uploading: " + result.getResponseBody());
                    return;
                }
                JSONObject resultJson = new JSONObject(result.getResponseBody());
                resultJson.put("sender", sender);
                // One decimal place in the default locale, for example 12.34f becomes "12.3".
                resultJson.put("duration", String.format("%.1f", this.duration));
                final DateFormat dateTimeFormat = DateFormatHelper.getDateFormatter("yyyy-MM-dd' 'HH:mm:ss");
                // Uses the same instant as the id, so the stored date matches the object's name.
                resultJson.put("date", dateTimeFormat.format(now));

                result = MediaRecorderHelper.putStringDataObject(url + idString, this.context, resultJson.toString(), this.backend, "application/json");
                // A failure of this final write is only logged.
                if (!result.is2xx()) {
                    Log.e(MediaRecorderHelper.TAG, "Error uploading: " + result.getResponseBody());
                }
            } catch (JSONException e) {
                Log.e(MediaRecorderHelper.TAG, "Could not upload media file", e);
            } catch (IOException e) {
                Log.e(MediaRecorderHelper.TAG, "Could not process request to upload file", e);
            } finally {
                // Runs after the early returns too, so a failed upload still removes the local
                // file.
                file.delete();
            }
        }
    }
}
