/*
 * Handles "dismiss-dialog" in an al context. It passes "dialog" to the support fragment manager's
 * a method and dismisses the returned fragment when it is an ae.
 */
package se.lanteno.dynapp.action;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.ae;
import android.support.v4.app.al;

import java.util.Set;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.util.SetUtil;

public class DismissDialogActionHandler extends BaseActionHandler {

	public static final String DISMISS_DIALOG = "dismiss-dialog";
	private static final Set<String> supportedActions = SetUtil.with(
			DISMISS_DIALOG
	);

	@Override
	protected boolean checkedHandle(Context context, Action action) {
		if (context instanceof al) {
			// Any other context returns false.
			return dismissDialog((al) context);
		} else {
			return false;
		}
	}

	/**
	 * This is public and static, so it can be called with an activity without going through an
	 * Action.
	 */
	public static boolean dismissDialog(al activity) {
		Fragment dialog = activity.getSupportFragmentManager().a("dialog");
		// instanceof is false for null, so a missing fragment also returns false.
		if (dialog instanceof ae) {
			((ae) dialog).dismiss();
			return true;
		}
		return false;
	}

	@Override
	public Set<String> supportedActions() {
		return supportedActions;
	}

}
