/*
 * Handles "content-provider-poke". It parses the parameter as a URI, creates a provider from its
 * host, requests content at that URI and discards the result. Only the side effects of loading
 * matter.
 */
package se.lanteno.dynapp.action;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.Set;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.content.ContentProviderFactory;
import se.lanteno.dynapp.util.SetUtil;

public class ContentProviderPokeActionHandler extends BaseActionHandler {

	private static final String TAG = ContentProviderPokeActionHandler.class.getSimpleName();
	public static final String CONTENT_PROVIDER_POKE = "content-provider-poke";
	private static final Set<String> supportedActions = SetUtil.with(
			CONTENT_PROVIDER_POKE
	);

	@Override
	protected boolean checkedHandle(Context context, Action action) {
		try {
			Uri uri = Uri.parse(action.getParameter());
			ContentProviderFactory.createProvider(context, uri.getHost()).getContent(uri.toString());
			return true;
		} catch (Exception e) {
			Log.w(TAG, "content-provider-poke failed to handle: " + action.getParameter());
		}
		return false;
	}

	@Override
	public Set<String> supportedActions() {
		return supportedActions;
	}

}
