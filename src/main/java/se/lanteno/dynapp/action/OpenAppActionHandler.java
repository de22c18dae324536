package se.lanteno.dynapp.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.util.SetUtil;

public class OpenAppActionHandler extends BaseActionHandler {
    
    public final static String OPEN_APP = "openapp";
    
    private static final String TAG = OpenAppActionHandler.class.getSimpleName();
    
    private static final Set supportedActions = SetUtil.with(
        OPEN_APP);

    @Override
    protected boolean checkedHandle(final Context context, final Action action) {
        boolean handled = false;
        JSONObject config = action.getConfiguration(new DataProvider(context));
        // A configuration that cannot be resolved is logged, and the action reports unhandled.
        if (config == null) {
            Log.e(TAG, "Could not resolve configuration for action " + action.getAction());
        }
        else {
            String packageId = config.optString("package");
            // The installed app's launch intent is preferred. Null means no launchable app for
            // that package, so the configured "scheme" URI is opened instead.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageId);
            try {
                if (intent == null) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    // getString throws when "scheme" is missing, which lands in the catch below
                    // like a failed launch.
                    intent.setData(Uri.parse(config.getString("scheme")));
                    context.startActivity(intent);
                }
                else {
                    context.startActivity(intent);
                }
                handled = true;
            }
            catch (Exception e) {

                // Any launch failure runs the configured "failaction". Without one, false is
                // returned.
                JSONObject failAction = null;
                try {
                    failAction = config.getJSONObject("failaction");
                }
                catch (JSONException e2) {
                    Log.d(TAG, "Could not resolve failaction " + e2);
                    return handled;
                }
                
                // The fail action gets this action's content, or the selection when there is no
                // content.
                Content content = action.getContentAsContent(context) != null ? action.getContentAsContent(context) : action.getSelectionAsContent();
                handled = new Action.Builder().fromJson(context, failAction, content).buildAndHandle(context);
            }
        } 
        
        return handled;
    }

    @Override
    public Set supportedActions() {
        return supportedActions;
    }
}
