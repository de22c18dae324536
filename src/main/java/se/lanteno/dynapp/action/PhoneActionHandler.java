package se.lanteno.dynapp.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Set;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.Availability;
import se.lanteno.dynapp.util.IntentUtil;
import se.lanteno.dynapp.util.SetUtil;

public class PhoneActionHandler extends BaseActionHandler{
    
    public final static String PHONE = "phone";
    
    private static final Set supportedActions = SetUtil.with(
        PHONE);

    @Override
    protected boolean checkedHandle(Context context, Action action) {
        // ACTION_DIAL only prefills the dialer, e.g. "tel:" + "123" gives "tel:123". The user
        // still places the call.
        IntentUtil.intentAction(context, Intent.ACTION_DIAL, Uri.parse("tel:" + action.getParameter()));
        return true;
    }

    @Override
    public Set supportedActions() {
        return supportedActions;
    }

    @Override
    public boolean canHandle(Context context, String action) {
        // Refused when Availability says phone calls cannot be made.
        return supportedActions.contains(action) &&
               Availability.canMakePhoneCall(context);
    }
}
