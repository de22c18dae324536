/*
 * Launches an activity for a result through a short-lived helper fragment, so the result reaches a
 * plain callback. startActivityForResult adds the fragment under the tag intentDelegate. When the
 * fragment attaches it fires the stored intent, and when a result returns it hands matching
 * results to the listener and then removes itself.
 */
package se.lanteno.dynapp.view.form.helper;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.al;
import android.support.v4.app.bj;
import android.util.Log;

public class IntentHelper {

	private static final String TAG = IntentHelper.class.getSimpleName();

	private static IntentDelegateFragment create(Intent intent, int request, OnResultListener listener) {
		IntentDelegateFragment fragment = new IntentDelegateFragment();
		fragment.intent = intent;
		fragment.requestCode = request;
		fragment.listener = listener;
		return fragment;
	}
	
	public static void startActivityForResult(al activity, Intent intent, int request, OnResultListener listener) {
		startActivityForResult(activity, intent, request, listener, false);
	}

	/**
	 * A null activity, intent or listener only logs a warning and starts nothing. allowStateLoss
	 * chooses c() instead of b() to finish the transaction.
	 */
	public static void startActivityForResult(al activity, Intent intent, int request, OnResultListener listener, boolean allowStateLoss) {
		if (activity != null && intent != null && listener != null) {
			IntentDelegateFragment fragment = create(intent, request, listener);
			bj fragmentTransaction = activity.getSupportFragmentManager().a();
			fragmentTransaction.a(fragment, "intentDelegate");
			if (allowStateLoss) {
				fragmentTransaction.c();
			} else {
				fragmentTransaction.b();
			}
		} else {
			Log.w(TAG, "No point in continuing with insufficient parameters");
		}
	}

	public static class IntentDelegateFragment extends Fragment {

		Intent intent;
		int requestCode;
		OnResultListener listener;

		@Override
		public void onAttach(Context context) {
			super.onAttach(context);
			// If the fields were never set, for example on a fragment rebuilt through its
			// no-argument constructor, nothing is launched and the fragment removes itself at
			// once.
			if (listener != null && intent != null) {
				startActivityForResult(intent, requestCode);
			} else {
				retire();
			}
		}

		private void retire() {
			getFragmentManager().a().a(this).b();
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Only the stored request code reaches the listener, and other codes get the default
			// handling. The finally block removes the fragment after any result, even if the
			// listener throws, so each delegate serves a single request.
			try {
				if (listener != null && requestCode == this.requestCode) {
					listener.onActivityResult(requestCode, resultCode, data);
				} else {
					super.onActivityResult(requestCode, resultCode, data);
				}
			} finally {
				retire();
			}
		}

	}

	public interface OnResultListener {
		public void onActivityResult(int requestCode, int resultCode, Intent data);
	}

}
