/*
 * Runs the app's opening action. In the background it reads root.json, takes its "openaction"
 * object and builds an Action from it. On the UI thread, onPostExecute handles that action.
 * Failures to read or parse root.json are logged, and nothing runs.
 */
package se.lanteno.dynapp;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenActionTask extends AsyncTask<Void, Void, Action> {

    private static final String TAG = OpenActionTask.class.getSimpleName();
    private final Context context;

    public OpenActionTask(Context context) {
        this.context = context;
    }

    @Override
    protected Action doInBackground(Void... params) {
        Action a = null;
        try {
            DataProvider dataProvider = new DataProvider(context);
            JSONObject rootConfiguration = new JSONObject(dataProvider.getString("root.json"));
            JSONObject actionConfiguration = rootConfiguration.optJSONObject("openaction");
            // A root.json without "openaction" is not an error: a stays null and onPostExecute
            // does nothing.
            if (actionConfiguration != null) {
                a = new Action.Builder().fromJson(context, actionConfiguration, null).build(context);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Could not parse root.json");
        } catch (IOException e) {
            Log.e(TAG, "Failed to resolve open action", e);
        }
        return a;
    }

    @Override
    protected void onPostExecute(Action action) {
        if (action != null) {
            action.handle(context);
        }
    }
}
