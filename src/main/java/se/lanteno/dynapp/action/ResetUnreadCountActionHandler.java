package se.lanteno.dynapp.action;

import android.content.Context;
import android.text.TextUtils;

import java.util.Set;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.UnreadCountManager;
import se.lanteno.dynapp.util.SetUtil;

public class ResetUnreadCountActionHandler extends BaseActionHandler{
    
    public final static String RESET_UNREAD_COUNT = "reset-unread-count";
    
    private static final Set supportedActions = SetUtil.with(
            RESET_UNREAD_COUNT);
    
    @Override
    protected boolean checkedHandle(Context context, Action action) {
        
        boolean handled = false;
        
        // An empty parameter leaves the action unhandled. Otherwise the count for the named
        // parameter is reset.
        if (!TextUtils.isEmpty(action.getParameter())) {
            UnreadCountManager.getInstance(context).resetUnreadCount(action.getParameter());  
            handled = true;
        }
        
        return handled;
    }

    @Override
    public Set supportedActions() {
        return supportedActions;
    }
}
