package se.lanteno.dynapp.action;

import android.content.Context;

import java.util.Set;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.mediaplayer.MediaPlayerHelper;
import se.lanteno.dynapp.util.SetUtil;

/**
 * Forwards "mediaplayer" actions to MediaPlayerHelper.
 */
public class MediaPlayerActionHandler extends BaseActionHandler {
    
    public final static String MEDIAPLAYER = "mediaplayer";
    
    private static final Set supportedActions = SetUtil.with(
        MEDIAPLAYER);

    @Override
    protected boolean checkedHandle(Context context, Action action) {
        // Always reports the action as handled, since the helper call returns no result here.
        MediaPlayerHelper.sendMediaPlayerCommand(context, action);
        return true;
    }

    @Override
    public Set supportedActions() {
        return supportedActions;
    }
}
