/*
 * Handles "directions" by opening a maps web address through IntentUtil, with the parameter,
 * URL-encoded, as the destination address. canHandle also requires
 * Availability.canProvideDirections.
 */
package se.lanteno.dynapp.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.Availability;
import se.lanteno.dynapp.util.IntentUtil;
import se.lanteno.dynapp.util.SetUtil;

public class DirectionsActionHandler extends BaseActionHandler {

	public static final String DIRECTIONS = "directions";
	private static final Set<String> supportedActions = SetUtil.with(
			DIRECTIONS
	);

	private static final String TAG = DirectionsActionHandler.class.getSimpleName();

	@Override
	protected boolean checkedHandle (Context context, Action action) {
		// A null or empty parameter gives false without starting anything.
		if (!TextUtils.isEmpty(action.getParameter())) {
			try {
				// URLEncoder uses form encoding, so "Main St 1" becomes "Main+St+1".
				IntentUtil.intentAction(context, Intent.ACTION_VIEW,
						Uri.parse("http://maps.google.com/maps?daddr=" + URLEncoder.encode(action.getParameter(), "utf-8")));
				return true;
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, "Could not create URI", e);
			}
		}
		return false;
	}

	@Override
	public Set<String> supportedActions() {
		return supportedActions;
	}

	@Override
	public boolean canHandle(Context context, String action) {
		// Unlike the base version, this also fails when the device cannot provide directions.
		return supportedActions.contains(action) && Availability.canProvideDirections(context);
	}
}
