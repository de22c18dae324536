/*
 * Runs a list of actions in order, each built from one JSON element of the outer action's
 * parameter array, and stops at the first whose handling returns false. Every nested action takes
 * on the outer action's selection, title and extra, and also its content unless the element
 * carries its own "content" key. The handler returns true only when every step succeeds, so an
 * empty array also yields true; a JSON parse failure yields false.
 */
package se.lanteno.dynapp.action;

import android.content.Context;
import android.util.Log;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.util.SetUtil;

/**
 * Action for chaining actions
 * <pre>
 * {
 *   "type": "sequence",
 *   "parameter": [
 *     { ... },  // Action
 *     { ... },  // Action
 *     { ... },  // Action
 *     { ... }   // Action
 *   ]
 * }
 * </pre>
 */
public class SequenceActionHandler extends BaseActionHandler {

	public static final String SEQUENCE = "sequence";

	private static final String TAG = SequenceActionHandler.class.getSimpleName();

	private static final Set supportedActions = SetUtil.with(SEQUENCE);

	@Override
	protected boolean checkedHandle(Context context, Action action) {
		try {
			JSONArray sequence = action.getParameterAsJSONArray();

			// Nested actions are built against the selection when there is one and against the
			// outer content otherwise, so their values resolve from whichever is present.
			Content selection = action.getSelectionAsContent();
			if (selection == null) {
				selection = action.getContentAsContent(context);
			}

			// Iterate and build all actions
			for (int i = 0; i < sequence.length(); i++) {
				JSONObject actionInSequence = sequence.getJSONObject(i);
				// Build the action, injecting meta from current action
				Action.Builder builder = new Action.Builder()
						.fromJson(context, actionInSequence, selection)
						.setSelection(action.getSelection())
						.setTitle(action.getTitle())
						.setExtra(action.getExtra());
				// An explicit "content" in a step wins; only steps without that key inherit the
				// outer content.
				if (!actionInSequence.has("content")) {
					builder.setContent(action.getContent());
				}
				Action sequencedAction = builder.build(context);

				// Handle the actions but break sequence if any breaks
				if (!sequencedAction.handle(context)) {
					// Steps that already ran are not undone, and later steps never run.
					Log.d(TAG, "Sequence broken on action: " + sequencedAction);
					return false;
				}
			}

			return true;

		} catch (JSONException exc) {
			Log.e(TAG, "Could not parse sequence", exc);
		}
		return false;
	}

	@Override
	public Set supportedActions() {
		return supportedActions;
	}
}
