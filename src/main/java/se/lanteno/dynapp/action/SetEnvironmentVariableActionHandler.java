/*
 * Stores a user value in the Environment singleton, taking the name from the parameter's "key" and
 * the value from its "value". It returns true once the value is stored. It returns false when the
 * parameter is not an object or when reading it throws a JSONException.
 */
package se.lanteno.dynapp.action;

import android.content.Context;
import android.util.Log;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.Environment;
import se.lanteno.dynapp.util.SetUtil;

/**
 * Action for setting environment variables.
 * <pre>
 * {
 *   "type": "set-environment-variable",
 *   "parameter": {
 *     "key": "name of environment variable",
 *     "value": "value of environment variable"
 *   }
 * }
 * </pre>
 */
public class SetEnvironmentVariableActionHandler extends BaseActionHandler {

    private static final String TAG = SetEnvironmentVariableActionHandler.class.getSimpleName();

    public static final String SET_ENVIRONMENT_VARIABLE = "set-environment-variable";

    private static final Set supportedActions = SetUtil.with(SET_ENVIRONMENT_VARIABLE);

    @Override
    protected boolean checkedHandle(Context context, Action action) {
        try {
            JSONObject parameter = action.getParameterAsJSONObject();
            if (parameter != null) {
                // getString throws when "key" is absent, so a missing key ends in the catch below
                // and returns false.
                String key = parameter.getString("key");
                // A missing "value" is passed on as null instead of failing, so {"key":"x"} still
                // reaches setUserValue.
                String value = parameter.optString("value", null);

                // The returned string is only used in the log line below.
                String updated = Environment.instance().setUserValue(key, value);

                Log.d(TAG, "Updated environment variable: " + updated);
                return true;
            }

            // Reached only when the parameter is null.
            Log.e(TAG, "Invalid " + SET_ENVIRONMENT_VARIABLE + " parameter");
        } catch (JSONException e) {
            Log.e(TAG, "Invalid " + SET_ENVIRONMENT_VARIABLE, e);
        }

        return false;
    }

    @Override
    public Set supportedActions() {
        return supportedActions;
    }
}
