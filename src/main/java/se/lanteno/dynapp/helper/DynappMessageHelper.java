/*
 * Shows the message from dynapp-notification.json at most once per version of the file, using the
 * file's ETag stored in private SharedPreferences as the marker of what has been seen. A version
 * that fails to read or parse is not marked, so it is checked again on the next call.
 */
package se.lanteno.dynapp.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.R;

/**
 * Helper class for dynapp-notification.json files.
 * Displays alerts with message from dynapp-notification.json, if any.
 */
public class DynappMessageHelper {
    private static final String TAG = DynappMessageHelper.class.getSimpleName();

    /**
     * Checks if there is a new dynapp-notification.json.
     * If so, display message in an alert box.
     */
    public static void displayMessageIfChanged(Context context, DataProvider dataProvider) {
        if (dataProvider.available("dynapp-notification.json")) {
            try {
                // The preferences file and the key inside it are both named after the notification
                // file.
                SharedPreferences settings = context.getSharedPreferences("dynapp-notification.json",Context.MODE_PRIVATE);
                String storedEtag = settings.getString("dynapp-notification.json", "");
                String currentEtag = dataProvider.getEtag("dynapp-notification.json");
                if (!storedEtag.equals(currentEtag)) {
                    JSONObject jsonRoot = new JSONObject(dataProvider.getString("dynapp-notification.json"));
                    // A missing "message" key throws JSONException, which is caught below before
                    // the ETag is stored, so the same version is tried again next time.
                    String message = jsonRoot.getString("message");
                    if (message != null && message.length() > 0) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(context).setTitle("");
                        alert.setMessage(message);
                        alert.setTitle(context.getString(R.string.message));
                        alert.setPositiveButton(R.string.ok, null);
                        alert.create().show();
                    }
                    // Stored even when the message is empty, so this version is not parsed again;
                    // commit writes synchronously.
                    storedEtag = dataProvider.getEtag("dynapp-notification.json");
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("dynapp-notification.json", storedEtag);
                    editor.commit();
                }
            } catch (IOException e) {
                Log.e(TAG, "Could not check version of message", e);
            } catch (JSONException e) {
                Log.e(TAG, "Could not parse " + "dynapp-notification.json", e);
            }
        }
    }

}
