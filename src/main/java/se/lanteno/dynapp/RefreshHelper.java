/*
 * Runs a user-triggered refresh with a progress dialog. refresh starts either a full sync through
 * SyncStart.checkNow or a single-item update through ChangeReceiver, passing itself as the
 * DataChangeListener. When the result arrives in refresh(int, String), the dialog is dismissed,
 * and any code other than 0 or 1 shows a failure toast.
 */
package se.lanteno.dynapp;

import android.app.Application;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.ae;
import android.support.v4.app.al;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.dialog.ProgressDialogFragment;
import se.lanteno.dynapp.sync.ChangeReceiver;

public class RefreshHelper implements DataChangeListener {

	private static final String TAG = RefreshHelper.class.getSimpleName();
	
	private final al fragmentActivity;
	private String scope;
	
	public RefreshHelper(al fragmentActivity, String refreshScope) {
		this.fragmentActivity = fragmentActivity;
		// Example: '{"data-item":"news.json"}' gives scope "news.json", and null gives "all". A
		// plain string such as "news.json", or JSON without "data-item", throws JSONException, so
		// the raw string becomes the scope.
		try {
			if (refreshScope != null) {
				JSONObject refreshObject = new JSONObject(refreshScope);
				this.scope = refreshObject.getString("data-item");
			} else {
				this.scope = "all";
			}
		} catch (JSONException e) {
			this.scope = refreshScope;
		}
	}
	
	public void refresh() {
		if ("all".equals(scope)) {
			showDialog();
			SyncStart.checkNow(fragmentActivity, this);
		} else {
			showDialog();
			fragmentActivity.startService(ChangeReceiver.intent(fragmentActivity, scope, this));
		}
	}
	
    protected void showDialog() {
		// A new ProgressDialogFragment is added only when no ae is found for "refreshDialog";
		// otherwise that dialog is shown again if hidden.
		Fragment prev = fragmentActivity.getSupportFragmentManager().a("refreshDialog");
		if (prev != null && prev instanceof ae) {
			ae dialog = (ae) prev;
			Dialog d = dialog.getDialog();
			if (d != null && !d.isShowing()) {
				d.show();
			}
		} else {
			ProgressDialogFragment dialog = ProgressDialogFragment.newInstance("Loading...");
	        dialog.show(fragmentActivity.getSupportFragmentManager(), "refreshDialog");
		}
    }
    
    protected void hideDialog() {
		Application application = fragmentActivity.getApplication();
		if (application instanceof DynappApplication) {
			DynappApplication dynappApplication = (DynappApplication) application;
			// The dialog is looked up in the application's current activity, not the one that
			// started the refresh; if the application is not a DynappApplication, nothing is
			// dismissed.
			al activity = dynappApplication.getCurrentActivity();
			Fragment prev = null;
			if (activity != null) {
				prev = activity.getSupportFragmentManager().a("refreshDialog");
			}
			if (prev != null && prev instanceof ae) {
				ae dialog = (ae) prev;
				Dialog d = dialog.getDialog();
				if (d != null && d.isShowing()) {
					d.dismiss();
				}
			}
		}
    }
    
	@Override
	public void refresh(int code, String message) {
		hideDialog();
		switch(code) {
			case 0:
				Log.d(TAG, "Manifest up to date.");
				break;
			case 1:
				Log.d(TAG, "Refresh completed.");
				break;
			default:
				Log.d(TAG, "Refresh failed");
				Toast.makeText(fragmentActivity, "Failed to refresh", Toast.LENGTH_LONG).show();
				break;
		}
	}
}
