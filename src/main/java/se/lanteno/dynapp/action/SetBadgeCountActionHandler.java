/*
 * Sets the launcher badge count by parsing the action parameter as a decimal integer and passing
 * it to c_2.a. A parameter that cannot be parsed returns false, while a b_2 exception is only
 * logged and still counts as success.
 */
package se.lanteno.dynapp.action;

import android.content.Context;
import android.util.Log;

import java.util.Set;

import me.leolin.shortcutbadger.b_2;
import me.leolin.shortcutbadger.c_2;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.util.SetUtil;

/**
 * Action for changing the badge counter.
 */
public class SetBadgeCountActionHandler extends BaseActionHandler {

    public static final String SET_BADGE_COUNT = "set-badge-count";

    private static final String TAG = SetBadgeCountActionHandler.class.getSimpleName();

    private static final Set supportedActions = SetUtil.with(SET_BADGE_COUNT);

    @Override
    protected boolean checkedHandle(Context context, Action action) {
        boolean result = true;
        try {
            // Integer.parseInt throws for null, empty, non-numeric or out-of-int-range text, so
            // "12" sets 12 but "abc" returns false.
            c_2.a(context, Integer.parseInt(action.getParameter()));
        } catch (NumberFormatException exc) {
            Log.e(TAG, "Could not resolve badge count value from parameter: " + action.getParameter());
            result = false;
        } catch (b_2 ignored) {
            Log.d(TAG, "Launcher is not supported.");
        }
        return result;
    }

    @Override
    public Set supportedActions() {
        return supportedActions;
    }
}
