package se.lanteno.dynapp.action;

import android.content.Context;
import android.util.Log;

import java.util.Set;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.binder.ValueResolver;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.local.InvalidQueryException;
import se.lanteno.dynapp.content.local.LocalStorage;
import se.lanteno.dynapp.content.local.Query;
import se.lanteno.dynapp.content.local.QueryParser;
import se.lanteno.dynapp.util.SetUtil;

public class DeleteObjectActionHandler extends BaseActionHandler {

	public static final String DELETE_OBJECT = "delete-object";
	private static final Set<String> supportedActions = SetUtil.with(
			DELETE_OBJECT
	);

	private static final String TAG = DeleteObjectActionHandler.class.getSimpleName();

	@Override
	protected boolean checkedHandle(Context context, Action action) {
		boolean deleted = false;
		try {

			// The selection is preferred; the action's own content is the fallback.
			Content contentData = action.getSelectionAsContent();
			if(contentData == null){
				contentData = action.getContentAsContent(context);
			}
			Query deleteQuery = QueryParser.parse("local://" + ValueResolver.getValue(context, action.getParameter(), contentData));
			deleted = LocalStorage.getInstance(context).delete(deleteQuery);
		} catch (InvalidQueryException e) {
			// The log shows the unresolved parameter, not the query text that failed to parse.
			Log.e(TAG,"Could not resolve query from parameter: " + action.getParameter());
			return false;
		}
		return deleted;
	}

	@Override
	public Set<String> supportedActions() {
		return supportedActions;
	}

}
