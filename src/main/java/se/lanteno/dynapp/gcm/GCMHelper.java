/*
 * Registers the device for push messages and reports the registration to the app backend.
 * registerIfNeeded looks for a stored registration id in a private preferences file and, if none
 * is there, runs RegisterTask in the background; the task passes the sender ids to gcm.a, sends
 * the returned id with the account name and optional subscriptions to the backend by HTTP PUT, and
 * stores the id only after a 2xx reply. Any failure leaves the id unstored, so the next
 * registerIfNeeded call tries again.
 */
package se.lanteno.dynapp.gcm;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Patterns;

import com.google.android.gms.b.b_2;

import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.AppConfig;
import se.lanteno.dynapp.maps.R;

public class GCMHelper {
    final static String TAG = GCMHelper.class.getSimpleName();

    public static void registerIfNeeded(Context context) {
        if (!isRegistered(context)) {
            new RegisterTask(context, null).execute();
        }
    }

    private static boolean isRegistered(Context context) {
        // The file is named after TAG, so registerIfNeeded and RegisterTask read and write the
        // same store.
        SharedPreferences preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return preferences.getString("client_registration_id", null) != null;
    }

    static class RegisterTask extends AsyncTask<Void, Void, String> {
        private b_2 gcm;
        private String[] senderIds;
        private String name;
        private Context context;
        private List subscriptions;
        private SharedPreferences preferences;

        /**
         * Runs on the calling thread: the account name, gcm and the sender id array are all
         * resolved here, before the work moves to a background thread.
         */
        public RegisterTask(Context context, List subscriptions) {
            this.preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            this.context = context;
            this.subscriptions = subscriptions;
            this.name = GCMHelper.getPrimaryEmail(context);
            this.gcm = b_2.a(context);
            this.senderIds = context.getResources().getStringArray(R.array.gcmSenders);
        }

        @Override
        protected String doInBackground(Void... v) {
            String msg;
            // With no sender ids configured the task only logs and stores nothing.
            if (senderIds == null || senderIds.length == 0) {
                msg = "No sender ids specified ignoring gcm";
            } else {
                try {
                    // Register with gcm
                    String registrationId = gcm.a(senderIds);
                    // Register subscription with backend
                    registerSubscription(context, registrationId, subscriptions);
                    // Store that we have registered
                    SharedPreferences.Editor editor = preferences.edit();
                    // Reached only after the backend call succeeds; if either call throws, the
                    // catch skips this, nothing is stored and a later launch retries.
                    editor.putString("client_registration_id", registrationId);
                    editor.commit();
                    msg = subscriptions != null ? "Registered subscriptions" : "Registered GCM";
                } catch (Exception ex) {
                    // Every exception, including a non-2xx status and JSON errors, ends here as a
                    // log message; none reaches the caller.
                    msg = "Error :" + ex.getMessage();
                }
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String msg) {
            Log.d(TAG, msg);
        }

        private void registerSubscription(Context context, String registrationId, List subscriptions) throws IOException, JSONException {
            // Register with dynapp backend
            AppConfig config = AppConfig.readAppConfig(context);
            // Example: installation identifier abc gives <app URL>/push-registrations/abc.
            String url = config.getAppUrl() + "/push-registrations/" + config.getInstallationIdentifier();
            HttpPut request = new HttpPut(url);
            request.setHeader("Content-Type", "application/json");
            request.addHeader(config.getBasicAuth());
            // Add installation id to request
            request.addHeader(config.getInstallationId());
            request.setEntity(createRegistration(registrationId, subscriptions));
            DefaultHttpClient client = new DefaultHttpClient();
            try {
                HttpResponse response = config.getProcessor().processRequest(client, request);
                int statusCode = response.getStatusLine().getStatusCode();
                // Only 200 to 299 pass: SC_OK is 200 and SC_MULTIPLE_CHOICES is 300, so 204
                // succeeds and 301 throws.
                if (statusCode < HttpStatus.SC_OK || statusCode >= HttpStatus.SC_MULTIPLE_CHOICES) {
                    throw new IOException("Failed to register with dynapp, not 2xx Ok: " + statusCode + " using url: " + url);
                }
            } finally {
                client.getConnectionManager().shutdown();
            }
        }

        /**
         * Builds a UTF-8 JSON body such as
         * {"regId":"r1","name":"<account>","deviceType":"google"}, adding a subscriptions array
         * only when the list is non-null.
         */
        private HttpEntity createRegistration(String registrationId, List subscriptions) throws JSONException {
            JSONObject content = new JSONObject();
            content.put("regId", registrationId);
            content.put("name", name);
            content.put("deviceType", "google");
            if (subscriptions != null) {
                JSONArray list = new JSONArray();
                // Each element is cast to String; a non-string element throws ClassCastException,
                // which doInBackground catches.
                for (String subscription : (List<String>) subscriptions) {
                    list.put(subscription);
                }
                content.put("subscriptions", list);
            }
            return new StringEntity(content.toString(), "UTF-8");
        }
    }

    /**
     * Returns the first device account whose name matches the email pattern, or "Unknown(Android)"
     * when none does.
     */
    static String getPrimaryEmail(Context context) {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        String domain = "Android";
        Account[] accounts = AccountManager.get(context).getAccounts();
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                return account.name;
            }
        }
        return "Unknown" + "(" + domain + ")";
    }
}
