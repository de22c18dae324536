package se.lanteno.dynapp.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Set;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.Availability;
import se.lanteno.dynapp.util.IntentUtil;
import se.lanteno.dynapp.util.SetUtil;

public class OpenUrlActionHandler extends BaseActionHandler {

    public final static String OPEN_URL = "openurl";
    
    public final static String WEB = "web";
    
    /**
     * "openurl" and "web" are handled identically.
     */
    private static final Set supportedActions = SetUtil.with(
            OPEN_URL, WEB);
    
    @Override
    protected boolean checkedHandle(Context context, Action action) {
        
        boolean handled = false;
        
        // An empty parameter leaves the action unhandled.
        if (!TextUtils.isEmpty(action.getParameter())) {
            IntentUtil.intentAction(context, Intent.ACTION_VIEW, Uri.parse(action.getParameter()));
            handled = true;
        }
        
        return handled;
    }

    @Override
    public Set supportedActions() {
        return supportedActions;
    }

    @Override
    public boolean canHandle(Context context, String action) {
        // Refused whenever Availability reports that the web cannot be opened, even for a
        // supported action name.
        return supportedActions.contains(action) &&
               Availability.canOpenWeb(context);
    }
}
