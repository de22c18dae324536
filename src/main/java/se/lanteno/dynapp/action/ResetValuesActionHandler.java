package se.lanteno.dynapp.action;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Set;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.util.SetUtil;
import se.lanteno.dynapp.view.form.FormCache;
import se.lanteno.dynapp.view.form.FormResetReceiver;

public class ResetValuesActionHandler extends BaseActionHandler{
    
    public final static String RESET_VALUES = "reset-values";
    
    private static final Set supportedActions = SetUtil.with(
            RESET_VALUES);
    
    @Override
    protected boolean checkedHandle(Context context, Action action) {
        
        // With a parameter, only those stored form values are deleted. The broadcast action is
        // FormResetReceiver's class name + "-" + parameter.
        if (!TextUtils.isEmpty(action.getParameter())) {
            FormCache.deleteValues(context, action.getParameter());
            context.sendBroadcast(new Intent(FormResetReceiver.class.getName() + "-" + action.getParameter()));
        } else {
            // Without a parameter, the whole form cache is cleared and the "-ALL" broadcast is
            // sent.
            FormCache.clearFormCache(context);
            context.sendBroadcast(new Intent(FormResetReceiver.class.getName() + "-ALL"));
        }
        
        // Always handled, including the empty-parameter case.
        return true;
    }

    @Override
    public Set supportedActions() {
        return supportedActions;
    }
}
