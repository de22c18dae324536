/*
 * Handles "back" and "dismiss-view" in the same way, by finishing the context when it is an
 * Activity.
 */
package se.lanteno.dynapp.action;

import android.app.Activity;
import android.content.Context;

import java.util.Set;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.util.SetUtil;

public class BackActionHandler extends BaseActionHandler {

	public static final String DISMISS_VIEW = "dismiss-view";
	public static final String BACK = "back";
	private static final Set<String> supportedActions = SetUtil.with(
			BACK
			, DISMISS_VIEW
	);
	@Override
	protected boolean checkedHandle(Context context, Action action) {
		// Any other context, such as an application context, cannot be finished, so the call
		// returns false.
		if (context instanceof Activity) {
			((Activity) context).finish();
			return true;
		}
		return false;
	}

	@Override
	public Set<String> supportedActions() {
		return supportedActions;
	}
}
