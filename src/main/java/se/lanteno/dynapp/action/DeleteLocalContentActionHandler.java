/*
 * Handles "delete-local-content" by removing the parameter's URI from the shared
 * ContentModificationStore.
 */
package se.lanteno.dynapp.action;

import android.content.Context;

import java.util.Set;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.content.store.ContentModificationStore;
import se.lanteno.dynapp.util.SetUtil;

public class DeleteLocalContentActionHandler extends BaseActionHandler {

	public static final String DELETE_LOCAL_CONTENT = "delete-local-content";

	private static final Set<String> supportedActions = SetUtil.with(
			DELETE_LOCAL_CONTENT
	);

	@Override
	protected boolean checkedHandle(Context context, Action action) {
		String uri = action.getParameter();
		// A null parameter gives false; otherwise true is returned once delete has been called,
		// whatever it removed.
		if (uri == null) {
			return false;
		}
		ContentModificationStore.getInstance().delete(uri);
		return true;
	}

	@Override
	public Set<String> supportedActions() {
		return supportedActions;
	}

}
