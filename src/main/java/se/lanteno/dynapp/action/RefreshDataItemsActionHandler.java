package se.lanteno.dynapp.action;

import android.content.Context;
import android.support.v4.app.al;

import java.util.Set;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.RefreshHelper;
import se.lanteno.dynapp.util.SetUtil;

public class RefreshDataItemsActionHandler extends BaseActionHandler{
    
    public final static String REFRESH_DATA_ITEMS = "refresh-data-items";
    
    private static final Set supportedActions = SetUtil.with(
            REFRESH_DATA_ITEMS);
    
    @Override
    protected boolean checkedHandle(Context context, Action action) {
        
        boolean handled = false;
        
        // Only an al context is accepted. Any other context leaves the action unhandled.
        if (context instanceof al) {
            // The parameter is passed on as-is and may be empty.
            RefreshHelper refreshHelper = new RefreshHelper((al) context, action.getParameter());  
            refreshHelper.refresh();
            handled = true;
        }
        
        return handled;
    }

    @Override
    public Set supportedActions() {
        return supportedActions;
    }
}
