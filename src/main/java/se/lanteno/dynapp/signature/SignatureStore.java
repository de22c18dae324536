package se.lanteno.dynapp.signature;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SignatureStore {

	private static SignatureStore instance;
	private final SharedPreferences store;
	private SharedPreferences.Editor transaction;
	private boolean transactionSuccessful;

	public static synchronized SignatureStore getInstance(Context context) {
		if(instance == null) {
			instance = new SignatureStore(context);
		}
		return instance;
	}

	/**
	 * Replaces the stored signatures with the given ones
	 *
	 * @param newSignatures with micro-guid as keys and base64 signature as value.
	 * @throws JSONException
	 */
	public void bootStrap(JSONObject newSignatures) throws JSONException {
		// Flush all old signatures
		store.edit().clear().commit();

		Iterator<String> iterator = newSignatures.keys();
		beginTransaction(); // Collect all new groups into temporary storage
		while (iterator.hasNext()) {
			String folder = iterator.next();
			setSignature(folder, newSignatures.getString(folder));
		}
		setTransactionSuccessful(); // Mark for stored
		endTransaction(); // Apply the new cache store.
	}

	private SignatureStore(Context context) {
		store = context.getApplicationContext().getSharedPreferences(
				"SignatureStore", Context.MODE_PRIVATE);
	}

	public synchronized void beginTransaction() {
		if (transaction != null)
			throw new IllegalStateException("Transaction already begun");
		transaction = store.edit();
	}

	/**
	 * This must be called before calling {@link #endTransaction()}, to make non
	 * auto commit take effect.
	 */
	public void setTransactionSuccessful() {
		transactionSuccessful = true;
	}

	public synchronized void endTransaction() {
		if (transactionSuccessful) {
			if (transaction != null) {
				transaction.commit();
			}
		}
		transactionSuccessful = false;
		transaction = null;
	}

	public Signature getSignature(String microGuid) throws SignatureVerificationException {
		String encodedBytes = store.getString(microGuid, null);
		if (encodedBytes == null) {
			throw new SignatureVerificationException("Signature missing for " + microGuid);
		}
		byte[] bytes = Base64.decode(encodedBytes, android.util.Base64.NO_PADDING);
		return new Signature(bytes);
	}

	public void setSignature(String microGuid, String base64Signature) {
		if (transaction != null) {
			transaction.putString(microGuid, base64Signature);
		} else {
			store.edit().putString(microGuid, base64Signature).commit();
		}
	}

}
