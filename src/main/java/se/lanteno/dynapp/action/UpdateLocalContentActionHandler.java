/*
 * Applies one field update to local content through the ContentModificationStore singleton, taking
 * the content label, row uid, field key and new value from the parameter object. The handler
 * returns true once update has been called, and false when the parameter is null or reading it
 * throws a JSONException.
 */
package se.lanteno.dynapp.action;

import android.content.Context;
import android.util.Log;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.content.store.ContentModificationStore;
import se.lanteno.dynapp.util.SetUtil;

/**
 * Action for updating local content
 * <pre>
 * {
 *   "type": "update-local-content",
 *   "parameter": {
 *     content: "content label to update",
 *     uid: "update row identifier",
 *     key: "field to update",
 *     value: "new value"
 *   }
 * }
 * </pre>
 */
public class UpdateLocalContentActionHandler extends BaseActionHandler {

    private static final String TAG = UpdateLocalContentActionHandler.class.getSimpleName();

    public static final String UPDATE_LOCAL_CONTENT = "update-local-content";

    private static final Set supportedActions = SetUtil.with(UPDATE_LOCAL_CONTENT);

    @Override
    protected boolean checkedHandle(Context context, Action action) {
        try {
            JSONObject parameter = action.getParameterAsJSONObject();
            if (parameter != null) {
                // All four fields use optString with a null default, so any that are missing reach
                // update as null rather than failing here; e.g.
                // {"content":"items","uid":"7","key":"done","value":"true"} calls
                // update("items","7","done","true").
                String content = parameter.optString("content", null);
                String uid = parameter.optString("uid", null);

                String key = parameter.optString("key", null);
                String value = parameter.optString("value", null);

                // No outcome of update is checked, so true is returned as soon as the call
                // returns.
                ContentModificationStore.getInstance().update(content, uid, key, value);
                return true;
            }
        } catch (JSONException e) {
            Log.e(TAG, "Failed to update local content", e);
        }

        return false;
    }

    @Override
    public Set supportedActions() {
        return supportedActions;
    }
}
