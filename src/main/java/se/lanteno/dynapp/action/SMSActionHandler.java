package se.lanteno.dynapp.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Set;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.Availability;
import se.lanteno.dynapp.util.IntentUtil;
import se.lanteno.dynapp.util.SetUtil;

public class SMSActionHandler extends BaseActionHandler{
    
    public final static String SMS= "sms";
    
    private static final Set supportedActions = SetUtil.with(
        SMS);
    
    @Override
    protected boolean checkedHandle(Context context, Action action) {
        // Only opens a message addressed to the parameter, e.g. "sms:" + "123" gives "sms:123".
        // Nothing is sent automatically.
        IntentUtil.intentAction(context, Intent.ACTION_VIEW, Uri.parse("sms:" + action.getParameter()));
        return true;
    }

    @Override
    public Set supportedActions() {
        return supportedActions;
    }

    @Override
    public boolean canHandle(Context context, String action) {
        // Refused when Availability says SMS cannot be sent.
        return supportedActions.contains(action) &&
               Availability.canSendSMS(context);
    }
}
