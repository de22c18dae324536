/*
 * Handles "handle-link" by passing the parameter to redirectLink on the LinkHandler for this
 * context. It reports true whatever the link handler does with it.
 */
package se.lanteno.dynapp.action;

import android.content.Context;

import java.util.Set;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.binder.LinkHandler;
import se.lanteno.dynapp.util.SetUtil;

public class HandleLinkActionHandler extends BaseActionHandler {

	public static final String HANDLE_LINK = "handle-link";

	private static final Set<String> supportedActions = SetUtil.with(
			HANDLE_LINK
	);

	@Override
	protected boolean checkedHandle(Context context, Action action) {
		LinkHandler.instance(context).redirectLink(context, action.getParameter());
		return true;
	}

	@Override
	public Set<String> supportedActions() {
		return supportedActions;
	}

}
