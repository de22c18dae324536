package se.lanteno.dynapp.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.util.SetUtil;

public class ReturnToViewActionHandler extends BaseActionHandler{
    
    public final static String RETURN_TO_VIEW = "return-to-view";
    public final static String TO_VIEW_ID = "toViewId";
  
    private static final Set supportedActions = SetUtil.with(
            RETURN_TO_VIEW);
    
    @Override
    protected boolean checkedHandle(Context context, Action action) {
        
        boolean handled = false;
        // Requires a non-empty parameter and an Activity; otherwise the action is unhandled.
        if (!TextUtils.isEmpty(action.getParameter()) && context instanceof Activity) {
            
            // At the task root there is nothing to return through, so the action counts as handled
            // without finishing.
            if (((Activity)context).isTaskRoot()) {
                handled = true;
            } else {
                String viewToId = null;
                try {
                    // The parameter is either JSON like {"viewid":"home","message":"Saved"} or a
                    // plain view id.
                    JSONObject dataObject = action.getParameterAsJSONObject();
                    viewToId = dataObject.getString("viewid");
                    String message = dataObject.optString("message", null);
                    if (!TextUtils.isEmpty(message)) {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
                }
                catch (JSONException e) {
                    // A non-JSON parameter, or JSON without "viewid", is used as the view id
                    // itself.
                    viewToId = action.getParameter();
                }
                
                Intent intent = new Intent();
                // The previous activity receives the target id under TO_VIEW_ID together with
                // RESULT_OK.
                intent.putExtra(TO_VIEW_ID, viewToId);
                
                ((Activity) context).setResult(Activity.RESULT_OK, intent);
                ((Activity) context).finish();
                handled = true;
            }
        }
        
        return handled;
    }

    @Override
    public Set supportedActions() {
        return supportedActions;
    }
}
