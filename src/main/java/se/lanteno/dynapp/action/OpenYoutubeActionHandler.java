package se.lanteno.dynapp.action;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.util.Set;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.util.IntentUtil;
import se.lanteno.dynapp.util.SetUtil;

public class OpenYoutubeActionHandler extends BaseActionHandler {
    
    public final static String OPEN_YOUTUBE = "openyoutube";
    
    private static final Set supportedActions = SetUtil.with(
        OPEN_YOUTUBE);
    
    @Override
    protected boolean checkedHandle(Context context, Action action) {
        try {
            // The YouTube app is tried first, with the parameter appended to the "vnd.youtube:"
            // scheme.
            IntentUtil.intentAction(context, Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + action.getParameter()));
            
        }
        catch (ActivityNotFoundException e) {
            // If nothing takes that scheme, the user is asked to install the app, and the raw
            // parameter is opened as a URI. A failure there is not caught.
            Toast.makeText(context, R.string.install_youtube, Toast.LENGTH_LONG).show();
            IntentUtil.intentAction(context, Intent.ACTION_VIEW, Uri.parse(action.getParameter()));
        }
        
        // Always reports handled.
        return true;
    }

    @Override
    public Set supportedActions() {
        return supportedActions;
    }
}
