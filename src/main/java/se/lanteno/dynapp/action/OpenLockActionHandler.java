package se.lanteno.dynapp.action;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.al;
import android.text.TextUtils;
import android.util.Log;

import java.util.Set;

import org.json.JSONException;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.LockHandler;
import se.lanteno.dynapp.dialog.LockDialogFragment;
import se.lanteno.dynapp.util.SetUtil;
import se.lanteno.dynapp.util.UIUtil;

public class OpenLockActionHandler extends BaseActionHandler {
    
    public final static String OPEN_LOCK = "openlock";
    /**
     * Request code for the device credential screen. Its activity result is meant for
     * handleDeviceCredentialResult.
     */
    public final static int DEVICE_CREDENTIAL_REQUEST_CODE = 18909;
    
    private static final Set supportedActions = SetUtil.with(
            OPEN_LOCK);
    
    private static final String TAG = OpenLockActionHandler.class.getSimpleName();
    
    /**
     * Static so the lock and action outlive this call until the credential result arrives. Only
     * one pending unlock is kept at a time.
     */
    private static LockHandler lastLockHandler;
    private static Action lastAction;

    @Override
    protected boolean checkedHandle(Context context, Action action) {
        
        if (TextUtils.isEmpty(action.getParameter()))
            return false;
        try {
            LockHandler lockHandler = new LockHandler(context, action.getParameter());
            // createConfirmDeviceCredentialIntent needs API 21, so older devices fall through to
            // the normal lock flow.
            if (lockHandler.isInputTypeUnlockdevice() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                
                KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                boolean deviceIsSecure = true;
                // isDeviceSecure exists from API 23. Below that the device is assumed secure.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    deviceIsSecure = mKeyguardManager.isDeviceSecure();
                }
                
                // Without an Activity or a secure device, handling falls through to the normal
                // lock check below.
                if (context instanceof Activity && deviceIsSecure) {
                    Intent authIntent = mKeyguardManager.createConfirmDeviceCredentialIntent(action.getTitle(), lockHandler.getMessage());
                    ((Activity) context).startActivityForResult(authIntent, DEVICE_CREDENTIAL_REQUEST_CODE);
                    
                    //Save reference for handling callback after user authenticates
                    lastLockHandler = lockHandler;
                    lastAction = action;
                    
                    return true;
                }
            }
            
            // An open lock runs its content directly. Otherwise the lock dialog asks for input.
            if (lockHandler.isOpen()) {
                return lockHandler.open(action.getContent(), action.getTitle(), action.getExtra());
            }
            else {
                LockDialogFragment lockDialogFragment = LockDialogFragment.newInstance(action.getParameter(), action.getContent(), action.getTitle(), action.getExtra());
                // The cast throws for a context that is not al. That is caught below and the
                // action reports unhandled.
                UIUtil.presentDialog((al) context, lockDialogFragment);
                return true;
            }
            
        }
        catch (Exception e) {
            // Any failure, including a bad lock parameter, ends with false.
            Log.d(TAG, "Bad lock configuration", e);
        }   
        
        return false;
    }

    @Override
    public Set supportedActions() {
        return supportedActions;
    }
    
    /**
     * Opens the lock saved by checkedHandle once the credential screen returns. The saved handler
     * is cleared in every case, so it opens at most once.
     */
    public static void handleDeviceCredentialResult(int resultCode, int requestCode) {
        if (resultCode == Activity.RESULT_OK && lastLockHandler != null) {
            try {
                lastLockHandler.open(lastAction.getContent(), lastAction.getTitle(), lastAction.getExtra());
            }
            catch (JSONException e) {
                Log.e(TAG, "Device Credential Confirmed but could not open unlock action");
            }
        }
        lastLockHandler = null;
    }
}
