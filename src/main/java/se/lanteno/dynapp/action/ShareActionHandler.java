/*
 * Opens the system share chooser for plain text taken from the parameter object. Only the type
 * "text" is handled, and it is also the default when "type" is absent. Any other type, a null
 * parameter or a missing "content" returns false.
 */
package se.lanteno.dynapp.action;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.util.SetUtil;

/**
 * Action for triggering share actions.
 * <pre>
 * {
 *   "type": "share",
 *   "parameter": {
 *     "type": "text",
 *     ... Type specific parameters
 *   }
 * }
 * </pre>
 */
public class ShareActionHandler extends BaseActionHandler {

	public static final String SHARE = "share";

	private static final String TAG = ShareActionHandler.class.getSimpleName();

	private static final Set supportedActions = SetUtil.with(SHARE);

	@Override
	protected boolean checkedHandle(Context context, Action action) {
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);

			JSONObject parameter = action.getParameterAsJSONObject();
			if (parameter == null) {
				return false;
			}

			// With the default, {"content":"Hi"} is treated as a text share.
			String type = parameter.optString("type", "text");
			if ("text".equals(type)) {
				// getString throws when "content" is missing, which leads to the catch and a false
				// result.
				String content = parameter.getString("content");
				String subject = parameter.optString("title", null);

				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, content);

				// The chooser title is the subject when one is given and the shared text
				// otherwise, so {"content":"Hi","title":"Greeting"} shows "Greeting" as both title
				// and subject.
				String title = content;
				if (subject != null) {
					intent.putExtra(Intent.EXTRA_SUBJECT, subject);
					title = subject;
				}

				Intent shareIntent = Intent.createChooser(intent, title);
				context.startActivity(shareIntent);
				// True means the chooser was started, whatever the user then picks.
				return true;
			}

		} catch (JSONException exc) {
			Log.e(TAG, "Failed to read share data", exc);
		}
		return false;
	}

	@Override
	public Set supportedActions() {
		return supportedActions;
	}
}
