/*
 * Handles "backend-request". It needs an al context, turns the action's content or selection into
 * a string payload, loads the request configuration and passes both, with the origin affinity, to
 * BackendActionRouter. Content starting with "[" is passed on unchanged. Content starting with "{"
 * is parsed from the action. Any other non-empty string is loaded from a content provider. Object
 * payloads are merged with the selection.
 */
package se.lanteno.dynapp.action;

import android.content.Context;
import android.support.v4.app.al;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.backend.BackendActionRouter;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.ContentProviderFactory;
import se.lanteno.dynapp.content.DynappContentProvider;
import se.lanteno.dynapp.util.JSONUtil;
import se.lanteno.dynapp.util.SetUtil;

public class BackendRequestActionHandler extends BaseActionHandler {
	private static final String TAG = BackendRequestActionHandler.class.getSimpleName();

	public static final String BACKEND_REQUEST = "backend-request";

	private static final Set<String> supportedActions = SetUtil.with(
			BACKEND_REQUEST
	);

	@Override
	protected boolean checkedHandle(Context context, Action action) {
		// Other contexts are rejected because handleSendAction casts the context to al.
		if (context instanceof al) {
			String content = getContent(context, action, action.getContent());
			// A null payload counts as failure only when content was given; empty content with no
			// selection goes on with a null payload.
			if (content == null && !TextUtils.isEmpty(action.getContent())) {
				Log.e(TAG, "Could not load content for action: " + action);
				return false;
			}
			DataProvider dataProvider = new DataProvider(context);
			JSONObject actionConfig = action.getConfiguration(dataProvider);
			// Without a configuration there is nothing to send, so the call returns false.
			if (actionConfig == null) {
				Log.e(TAG, "Could not load backend request configuration for action: " + action);
				return false;
			}
			handleSendAction(context, actionConfig, content, action.getOriginAffinity());
			return true;
		} else {
			Log.e(TAG, "backend-request can only be called with an FragmentActivity context");
			return false;
		}
	}

	private String getContent(Context context, Action action, String content) {
		JSONObject contentJSON;

		// Example: empty content with a selection string returns that string unmerged.
		if (TextUtils.isEmpty(content)) {
			//If we have no content we use selection
			return action.getSelection();
		} else if (content.startsWith("[")) {
			//Array content is passed on as it is
			return content;
		} else if (content.startsWith("{")) {
			contentJSON = action.getContentAsJSONObject();
		} else {
			// Any other string is treated as a content source; a null result here makes
			// checkedHandle fail.
			contentJSON = getContentFromContentProvider(context, content);
			if (contentJSON == null) {
				return null;
			}
		}

		// Merge content and data if necessary
		JSONObject mergedData = mergeContentAndSelection(contentJSON, action.getSelectionAsJSONObject());
		if (mergedData != null) {
			return mergedData.toString();
		} else {
			return null;
		}
	}

	/**
	 * With both objects present, JSONUtil.merge combines them; with one, that one is returned;
	 * with neither, the result is null.
	 */
	private JSONObject mergeContentAndSelection(JSONObject content, JSONObject selection) {
		JSONObject mergedData;
		if (selection != null && content != null) {
			mergedData = JSONUtil.merge(content, selection);
		} else {
			if (content != null) {
				mergedData = content;
			} else {
				mergedData = selection;
			}
		}
		return mergedData;
	}

	private JSONObject getContentFromContentProvider(Context context, String source) {
		// The provider is chosen from the scheme of the source string, and its result is cast to
		// Content before conversion.
		DynappContentProvider provider = ContentProviderFactory.createProviderFromScheme(context, source);
		try {
			// Read and JSON errors are logged, and null is returned.
			return ((Content) provider.getContent(source)).toJson();
		} catch (IOException e) {
			Log.e(TAG, "Could not read content", e);
		} catch (JSONException e) {
			Log.e(TAG, "Could not read content", e);
		}
		return null;
	}

	/**
	 * This is protected, so a subclass can change how the request is sent.
	 */
	protected void handleSendAction(Context context, JSONObject actionConfig, String content, ViewAffinity affinity) {
		BackendActionRouter.getInstance(context).handleSendAction((al) context, actionConfig, content, affinity);
	}

	@Override
	public Set<String> supportedActions() {
		return supportedActions;
	}
}
