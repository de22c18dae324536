/*
 * Singleton that maps supported permission names to denial messages and, on a denial, shows a
 * dialog whose positive button opens this app's system settings page and whose negative button
 * only dismisses it.
 */
package se.lanteno.dynapp.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

import se.lanteno.dynapp.R;

public class PermissionHelper {

	private static PermissionHelper instance;

	/**
	 * Raw map from permission string to string resource id; values are stored boxed, hence the
	 * Integer cast when read.
	 */
	private final Map supportedPermissions = new HashMap();

	public static synchronized PermissionHelper getInstance() {
		if (instance == null) instance = new PermissionHelper();
		return instance;
	}

	private PermissionHelper() {
		supportedPermissions.put("android.permission.CAMERA", R.string.permission_denied_message_camera);
		supportedPermissions.put("android.permission.ACCESS_FINE_LOCATION", R.string.permission_denied_message_location);
	}

	public void permissionDenied(final Context context, String permission) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getPermissionDeniedTitle(context));
		builder.setMessage(getPermissionDeniedMessage(context, permission));
		builder.setPositiveButton(context.getString(R.string.settings),
			new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(
						Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.fromParts("package", context.getPackageName(), null));
						// Needed because calling startActivity from a Context that is not an
						// Activity requires a new task.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		builder.setNegativeButton(context.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Just dismiss
			}
		});
		builder.show();
	}

        private String getPermissionDeniedTitle(Context context) {
            return context.getString(R.string.permission_denied_title);
        }

	private String getPermissionDeniedMessage(Context context, String permission) {
		// Stays null for a permission missing from the map, e.g. RECORD_AUDIO, so the dialog is
		// built with a null message and shows only the title.
		String message = null;
		if(supportedPermissions.containsKey(permission)) {
			int messageId = ((Integer) supportedPermissions.get(permission)).intValue();
			message = context.getString(messageId);
		}
		return message;
	}

}
