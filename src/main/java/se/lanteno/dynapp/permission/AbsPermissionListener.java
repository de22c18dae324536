/*
 * Abstract base for a permission listener that keeps its Context and the permission name; a denial
 * is handed to the shared PermissionHelper, which shows the denial dialog for that permission.
 */
package se.lanteno.dynapp.permission;

import android.content.Context;

import com.karumi.dexter.a.b.a_2;
import com.karumi.dexter.a.c_2;
import com.karumi.dexter.l;

public abstract class AbsPermissionListener implements a_2 {

	private final Context context;
	private final String permission;

	public AbsPermissionListener(Context context, String permission) {
		this.context = context;
		this.permission = permission;
	}

	public void onPermissionDenied(com.karumi.dexter.a.a_2 response) {
		PermissionHelper.getInstance().permissionDenied(context, permission);
	}

	public void onPermissionRationaleShouldBeShown(c_2 request,
			l token) {
		token.a(); // Continue the permission request without showing a rationale
	}
}
