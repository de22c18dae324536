package se.lanteno.dynapp.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.ae;
import android.support.v4.app.al;
import android.support.v4.app.bj;
import android.util.Log;

import java.util.Set;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.ActionHandlingActivity;
import se.lanteno.dynapp.ActionHandover;
import se.lanteno.dynapp.DynappApplication;
import se.lanteno.dynapp.UIBuilder;
import se.lanteno.dynapp.UIBuilderFactory;
import se.lanteno.dynapp.activity.FragmentHandler;
import se.lanteno.dynapp.helper.ActivityHelper;

/**
 * Action handler exposing UI builder component interface.
 * <p>
 * It will ask the UI builder component for supported actions and
 * use UI builder component to produce the returned fragment/activity.
 */
public class UIBuilderActionHandler extends BaseActionHandler {

    /**
     * Request code passed to startActivityForResult so the returned result can be matched to this
     * handler.
     */
    public static final int RETURN_REQUEST_CODE = 8363;

    private static final String TAG = UIBuilderActionHandler.class.getSimpleName();

    public static final String DIALOG = "dialog";

    private final UIBuilder uiBuilder;

    public UIBuilderActionHandler(Context context) {
        this.uiBuilder = UIBuilderFactory.getInstance(context);
    }

    @Override
    protected boolean checkedHandle(final Context context, Action action) {
        // The dialog branch reports true even when the context is not an al or no dialog fragment
        // is created.
        if (UIBuilderFactory.getInstance(context).isDialog(action)) {
            if (context instanceof al) {
                al activity = (al) context;
                bj transaction = activity.getSupportFragmentManager().a();

                // Remove any existing dialog attached to transaction
                Fragment fragment = activity.getSupportFragmentManager().a(DIALOG);
                if (fragment != null) {
                    // Remove old fragment
                    transaction.a(fragment);
                }
                // Add to back stack
                transaction.a((String) null);
                // The dialog is shown under the same DIALOG tag it was looked up by, so the next
                // dialog action finds and replaces it.
                ae dialog = UIBuilderFactory.getInstance(context).createDialogFragment(action);
                if (dialog != null) {
                    dialog.show(transaction, DIALOG);
                }
            }

        } else if (context instanceof ActionHandlingActivity && ((ActionHandlingActivity) context).shouldHandleAction(action)) {
            return ((ActionHandlingActivity) context).handleAction(action);

        } else {
            Intent intent = ActivityHelper.createActivityIntent(context);

            // Large actions must be handed over to next activity
            if (action.isLarge()) {
                intent.putExtra("handoverAction", ActionHandover.put(action));
            } else {
                intent.putExtra("fullAction", action);
            }
            // Lets the receiver unparcel the action with this app's class loader.
            intent.setExtrasClassLoader(context.getClassLoader());

            // In case the activity will yield a result. Start activity for result from fragment.
            if (context instanceof FragmentHandler) {
                Fragment fragment = ((FragmentHandler) context).getFragment();
                if (fragment != null) {
                    Log.d(TAG, "Starting activity: " + action.toString());
                    fragment.startActivityForResult(intent, RETURN_REQUEST_CODE);
                    return true;
                }
            }

            if (context instanceof Activity) {
                context.startActivity(intent);

            } else {
                // If context is not an activity, take activity context if available
                Context applicationContext = context.getApplicationContext();

                if (applicationContext instanceof DynappApplication) {
                    al currentActivity = ((DynappApplication) applicationContext).getCurrentActivity();

                    if (currentActivity != null) {
                        currentActivity.startActivity(intent);
                    }
                }
            }
        }

        return true;
    }

    @Override
    public Set supportedActions() {
        // Unlike the other handlers, the supported set comes from the UI builder.
        return uiBuilder.supportedViews();
    }
}
