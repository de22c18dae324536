package se.lanteno.dynapp.action;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Set;

import org.json.JSONException;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.binder.ValueResolver;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.JSONContent;
import se.lanteno.dynapp.util.SetUtil;

/**
 * Action for displaying toasts.
 */
public class ToastActionHandler extends BaseActionHandler {

	public static final String TOAST = "toast";

	private static final Set supportedActions = SetUtil.with(TOAST);

	@Override
	protected boolean checkedHandle(Context context, Action action) {
		// Try to fetch content
		Content content = action.getContentAsContent(context);
		// Falls back to the parameter parsed as a JSON object. If it isn't one, content stays
		// null.
		if (content == null) {
			// If no content could be found, try to get it from parameter
			try {
				content = new JSONContent(action.getParameterAsJSONObject());

			} catch (JSONException ignored) {
			}
		}

		// Get the message from action content
		String message = ValueResolver.getValue(context, action.getParameter(), content);

		// A null or empty message shows nothing and reports failure.
		if (!TextUtils.isEmpty(message)) {
			Toast.makeText(context, message != null ? message : "", Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	@Override
	public Set supportedActions() {
		return supportedActions;
	}
}
