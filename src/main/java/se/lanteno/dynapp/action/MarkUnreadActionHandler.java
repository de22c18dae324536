package se.lanteno.dynapp.action;

import android.content.Context;
import android.text.TextUtils;

import java.util.Set;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.UnreadCountManager;
import se.lanteno.dynapp.util.SetUtil;

/**
 * Handles "mark-unread" actions; the parameter names the item passed to UnreadCountManager.
 */
public class MarkUnreadActionHandler extends BaseActionHandler{
    
    public final static String MARK_UNREAD = "mark-unread";
    
    private static final Set supportedActions = SetUtil.with(
        MARK_UNREAD);
    
    @Override
    protected boolean checkedHandle(Context context, Action action) {
        
        boolean handled = false;
        
        // An empty or missing parameter leaves the action unhandled, so false is returned.
        if (!TextUtils.isEmpty(action.getParameter())) {
            UnreadCountManager.getInstance(context).markItemUnread(action.getParameter());
            handled = true;
        }
        
        return handled;
    }

    @Override
    public Set supportedActions() {
        return supportedActions;
    }
}
