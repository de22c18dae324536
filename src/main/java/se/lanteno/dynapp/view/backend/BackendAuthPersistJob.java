package se.lanteno.dynapp.view.backend;

import android.content.Context;

/**
 * Carries the context, realm and serialized credential bytes into the background save started in
 * setCredential.
 */
class BackendAuthPersistJob {
	public String realm;
	public byte[] data;
	public Context context;

	/**
	 * Holder class for data to persist encrypted
	 * 
	 * @param _context
	 *            the context
	 * @param _realm
	 *            The realm to persist the data on
	 * @param _data
	 *            The data to persist after encryption
	 */

	public BackendAuthPersistJob(Context _context, String _realm, byte[] _data) {
		this.context = _context;
		this.realm = _realm;
		this.data = _data;
	}
}
