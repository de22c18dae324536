/*
 * Claims the "log" action name so that BaseActionHandler sends such actions here; checkedHandle
 * does no work of its own.
 */
package se.lanteno.dynapp.action;

import android.content.Context;

import java.util.Set;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.util.SetUtil;

public class LogActionHandler extends BaseActionHandler {
	public static final String LOG = "log";
	private static final Set<String> supportedActions = SetUtil.with(
			LOG
	);

	@Override
	protected boolean checkedHandle(Context context, Action action) {
		// Nothing to do, the action is always reported as handled
		return true;
	}

	@Override
	public Set<String> supportedActions() {
		return supportedActions;
	}
}
