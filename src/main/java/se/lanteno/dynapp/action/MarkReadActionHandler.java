/*
 * Handles "mark-read" by marking the item named by the parameter as read in UnreadCountManager.
 */
package se.lanteno.dynapp.action;

import android.content.Context;
import android.text.TextUtils;

import java.util.Set;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.UnreadCountManager;
import se.lanteno.dynapp.util.SetUtil;

public class MarkReadActionHandler extends BaseActionHandler {

	public static final String MARK_READ = "mark-read";
	private static final Set<String> supportedActions = SetUtil.with(
			MARK_READ
	);

	@Override
	protected boolean checkedHandle(Context context, Action action) {
		// A null or empty parameter returns false without calling the manager.
		if (!TextUtils.isEmpty(action.getParameter())) {
			UnreadCountManager.getInstance(context).markItemRead(action.getParameter());
			return true;
		}
		return false;
	}

	@Override
	public Set<String> supportedActions() {
		return supportedActions;
	}

}
