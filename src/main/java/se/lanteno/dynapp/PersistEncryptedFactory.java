/*
 * Keeps one shared PersistEncrypted, created on the first getInstance call. It is the class named
 * by persistencrypted in the app config when that class implements PersistEncrypted, otherwise a
 * DynappPersistEncrypt.
 */
package se.lanteno.dynapp;

import android.content.Context;
import android.util.Log;

public class PersistEncryptedFactory {

	private static final String TAG = PersistEncryptedFactory.class.getSimpleName();
	
	private static PersistEncrypted instance = null;
	
	public static PersistEncrypted getInstance(Context context) {
		if (instance == null) {
			instance = createPersistEncrypted(context);
		}
		return instance;
	}
	
	private static PersistEncrypted createPersistEncrypted(Context context) {
		try {
			AppConfig appConf = AppConfig.readFromAssetsDynappProperties(context);
			if (appConf.getPersistencrypted() != null && appConf.getPersistencrypted().length() > 0) {
				// newInstance needs a public no-argument constructor; a missing or unbuildable
				// class lands in the catch and falls through to the default.
				Object actionHandler = Class.forName(appConf.getPersistencrypted()).newInstance();
				if (actionHandler instanceof PersistEncrypted) {
					return (PersistEncrypted) actionHandler;
				}
			} 
		} catch (Exception e) {
			Log.e(TAG, "Could not create action handler", e);
		}
		return new DynappPersistEncrypt();
	}
}
