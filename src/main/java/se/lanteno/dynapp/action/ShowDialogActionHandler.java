/*
 * Shows a MessageDialogFragment built from the raw parameter string, through the context's support
 * fragment manager and under the MESSAGE_DIALOG tag. This works only when the context is an al;
 * any other context logs a warning and returns false.
 */
package se.lanteno.dynapp.action;

import android.content.Context;
import android.support.v4.app.al;
import android.util.Log;

import java.util.Set;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.dialog.MessageDialogFragment;
import se.lanteno.dynapp.util.SetUtil;

/**
 * Action for displaying dialogs.
 */
public class ShowDialogActionHandler extends BaseActionHandler {

	private static final String TAG = ShowDialogActionHandler.class.getSimpleName();

	public static final String MESSAGE_DIALOG = "messageDialog";

	public static final String SHOW_DIALOG = "show-dialog";

	private static final Set supportedActions = SetUtil.with(SHOW_DIALOG);

	@Override
	protected boolean checkedHandle(Context context, Action action) {
		// The cast to al on the next lines depends on this check.
		if (context instanceof al) {
			MessageDialogFragment newFragment = MessageDialogFragment.newInstance(action.getParameter());
			// The tag MESSAGE_DIALOG is the name under which the fragment manager stores this
			// dialog.
			newFragment.show(((al) context).getSupportFragmentManager(), MESSAGE_DIALOG);
			return true;

		} else {
			Log.w(TAG, "Dialogs requires context to be instance of FragmentActivity");
			return false;
		}
	}

	@Override
	public Set supportedActions() {
		return supportedActions;
	}
}
