package se.lanteno.dynapp.action;

import android.content.Context;
import android.content.Intent;

import java.util.Set;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.util.SetUtil;

public class RestartActionHandler extends BaseActionHandler {
    
    public final static String RESTART = "restart";
    
    private static final Set supportedActions = SetUtil.with(
        RESTART);
    
    @Override
    protected boolean checkedHandle(Context context, Action action) {
        
        restart(context);
        
        return true;
    }
    
    /**
     * Relaunches the app's own launch activity. The task is cleared so the restart begins fresh,
     * without a transition animation.
     */
    public static void restart(Context context) {
        
        // This requires the app to have a launch activity; otherwise this intent is null.
        Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.addCategory("se.lanteno.dynapp.category.RELOAD");
        
        context.startActivity(i);
        
    }

    @Override
    public Set supportedActions() {
       return supportedActions;
    }
}
