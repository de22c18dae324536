/*
 * Reads a lock definition from a JSON resource and answers questions about it. It reports whether
 * the lock is already open and whether an entered code matches. It supplies the prompt, hint,
 * keyboard and error text, and runs the action configured for unlocking. A code saved under the
 * lock's "realm" in the "DynappLocks" preferences makes isOpen report the lock as open.
 */
package se.lanteno.dynapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LockHandler {
	private final JSONObject configuration;
	private Context context;

	/**
	 * Reads and parses the resource synchronously, so IO and JSON failures reach the caller.
	 */
	public LockHandler(Context context, String resource) throws IOException, JSONException {
		this.context = context;
		DataProvider dataProvider = new DataProvider(context);
		String locksConfig;
		locksConfig = dataProvider.getString(resource);
		configuration = new JSONObject(locksConfig);
	}

	public boolean isOpen() {
		final String cmpvalue = configuration.optString("secret");
		// True only when a code saved for the realm equals "secret"; with no realm or nothing
		// saved, valueForRealm returns null and the lock stays closed.
		return cmpvalue != null && cmpvalue.equals(valueForRealm());
	}
	

	public boolean open(String content, String title, Bundle extras) throws JSONException {
		// getJSONObject throws JSONException when "unlockaction" is missing, unlike the opt
		// getters used elsewhere.
		JSONObject action = configuration.getJSONObject("unlockaction");
		Action a = new Action.Builder().fromJson(context, action, null).setContent(content).setTitle(title).setExtra(extras).build(context);
		return a.handle(context);
	}

	public boolean checkCode(String code) {
		String secret = configuration.optString("secret");
		return secret != null && secret.equals(code);
	}
	
	public String getMessage() {
		return configuration.optString("message", "");
	}
	
	public boolean isInputTypeUnlockdevice() {
		return "unlockdevice".equals(configuration.optString("inputtype"));
	}
	
	public int getInputType() {
		int flags = 0;
		String keyboard = configuration.optString("keyboard", null);
		// Example: "keyboard":"numeric" with "inputtype":"password" gives TYPE_CLASS_NUMBER |
		// TYPE_TEXT_FLAG_NO_SUGGESTIONS; any other keyboard value, or none, gives the text class.
		if ("numeric".equals(keyboard)) {
			flags |= InputType.TYPE_CLASS_NUMBER;
		} else {
			flags |= InputType.TYPE_CLASS_TEXT;
		}
		if (isPassword()) {
			flags |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		}
		return flags;
	}
	
	public boolean isPassword() {
		return "password".equals(configuration.optString("inputtype", null));
	}

	public String getErrorMessage() {
		return configuration.optString("errormessage", context.getString(R.string.wrong_code));
	}

	/**
	 * Fetches the code associated with the lock.
	 * @return The value stored for the "realm" or null if none is saved.
	 */
	private String valueForRealm() {
		String realm = configuration.optString("realm");
		if (realm == null || realm.length() == 0)
			return null;
		SharedPreferences store = context.getSharedPreferences("DynappLocks", Context.MODE_PRIVATE);
		return store.getString(realm, null);
	}

	/**
	 * Store the code for the given realm in SharedPreferences
	 * @param code the code to store
	 */
	public void saveCode(String code) {
		String realm = configuration.optString("realm");
		// Without a realm nothing is stored, so isOpen stays false for this lock.
		if (realm == null || realm.length() == 0)
			return;
		SharedPreferences store = context.getSharedPreferences("DynappLocks", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = store.edit();
		edit.putString(realm, code);
		edit.commit();
	}
	
	public String getHint() {
		return configuration.optString("placeholder", "");
	}
}
