package se.lanteno.dynapp.view.backend;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.d.a.a.c.a.a_2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import se.lanteno.dynapp.PersistEncrypted;
import se.lanteno.dynapp.PersistEncryptedFactory;

/**
 * Single shared holder of per-realm credentials. Each realm is cached in memory after first use
 * and persisted encrypted through PersistEncryptedFactory.
 */
public class BackendAuthHandler implements BackendAuthListener {
	private BackendAuthHandler (Context _context) {
		this.context = _context;
	}
	static final String TAG = BackendAuthHandler.class.getSimpleName();
	private static BackendAuthHandler handler = null;

	Context context;
	private HashMap realmsdata = new HashMap();

	/*
	 * Use getInstance to instantiate this class
	 */

	public static BackendAuthHandler getInstance(Context _context) {
		// Created on the first call. The context from that call is kept, and contexts passed later
		// are ignored.
		if (BackendAuthHandler.handler == null) {
			BackendAuthHandler.handler = new BackendAuthHandler(_context);
		}
		return BackendAuthHandler.handler;
	}

	/*
	 * Load realm credentials into memory
	 * @param realm
	 *            realm to load
	 * @return boolean - true if operation success, else false
	 */

	private boolean loadRealm(String realm) {
		// When nothing is stored for the realm, returns false and caches nothing, so a later
		// hasRealm tries storage again.
		boolean retValue = false;
		long startTime = System.currentTimeMillis();
		PersistEncrypted persistencyFactory = PersistEncryptedFactory
				.getInstance(this.context);
		byte[] b = persistencyFactory.decryptAndGet(this.context, realm);
		if (b != null) {
			Credential data = new Credential();
			// If the bytes are malformed, readCredentials only logs. The credential is still
			// cached and true is returned, with unread fields left null.
			data.readCredentials(b);
			this.realmsdata.put(realm, data);
			long endTime = System.currentTimeMillis();
			long totalTime = endTime - startTime;
			Log.i(BackendAuthHandler.TAG, "Time to load cred:" + totalTime);
			retValue = true;
		} else {
			retValue = false;
		}
		return retValue;
	}

	/**
	 * Check if there is credentials for the supplied realm
	 * @param realm
	 * @return true if there is stored auth information else false
	 */
	public boolean hasRealm(String realm) {
		// A cached realm is answered without reading storage.
		if (this.realmsdata.containsKey(realm)) {
			return true;
		} else { 
			// If realm is not already in memory, ensure it is loaded
			return this.loadRealm(realm);
		}
	}

	/* 
	 * Fetch credentials for supplied @realm. 
	 * try to load @realm from persistent storage if @realm is not already 
	 * loaded in memory 
	 * @param realm
	 *            domain to look for
	 */
	public Credential getCredential(String realm) {
		Credential credential = null;
		// hasRealm loads the realm from storage as a side effect, so the get below finds it.
		if (this.hasRealm(realm)) {
			credential = (Credential) this.realmsdata.get(realm);
		}
		return credential;
	}
  
	/*
	 * Get credentials as a HTTP header for the supplied @realm
	 * @return Credential as a HTTP Header
	 */
	public Header getHeader(String realm) {
		Credential cred = this.getCredential(realm);
		// Missing credentials give empty fields, so a header is still built.
		if (cred == null) {
			cred = new Credential();
			cred.domain = "";
			cred.username = "";
			cred.password = "";
		}
		String valueString = cred.domain + "\\" + cred.username + ":"
				+ cred.password;
    String encoded = a_2.b(valueString.getBytes());
    Header h = new BasicHeader ("Authorization", "Basic " + encoded);
		return h;
	}

	/**
	 * Store credentials in memory and persist them encrypted in the background
	 * 
	 * @param realm
	 *            domain or realm for the credentials
	 * @param cred
	 *            the credential to store
	 */
	public void setCredential(String realm, Credential cred) {
		// The memory copy is updated first, so lookups see the new credential before the
		// background write finishes.
		this.realmsdata.put(realm, cred);
		// cred's bytes are taken here, on the calling thread. Later changes to cred are not
		// persisted.
		BackendAuthPersistJob saveJob = new BackendAuthPersistJob(
				this.context, realm, cred.getCredentials());
    // Persisting runs off the calling thread, and no result or failure is reported back.
    new AsyncTask<BackendAuthPersistJob, Void, Void>() {
      
      @Override
      protected Void doInBackground (BackendAuthPersistJob... saveJobs) {
        BackendAuthPersistJob saveJob = saveJobs[0];
        PersistEncrypted persistencyFactory = PersistEncryptedFactory
            .getInstance(BackendAuthHandler.this.context);
        persistencyFactory.encryptAndPersist(saveJob.context, saveJob.realm,
            saveJob.data);
        return null;
      }
    }.execute(saveJob);
  }

	/*
	 * Method called when user has filled out the credentials in the dialog
	 * 
	 * @param domain User entered domain value.
	 * 
	 * @param username User entered username
	 * 
	 * @param password User entered password
	 * 
	 * @param realm The realm passed in as parameter to the dialog.
	 */

	@Override
	public void sendingCredential(String domain, String username,
			String password, String realm) {
		// A null realm, as sent on cancel, stores nothing.
		if (realm != null) {
			Credential cred = new Credential();
			cred.domain = domain;
			cred.password = password;
			cred.username = username;
			this.setCredential(realm, cred);
		}
	}

	/*
	 * Method called to fetch domain for previously stored data or an empty
	 * string if none found.
	 * 
	 * Handles call from authorization dialog.
	 * 
	 * @param realm The realm passed in as parameter to the dialog.
	 */

	@Override
	public String getDomain(String realm) {
		// Returns "" when nothing is stored. A credential read from malformed bytes can still
		// yield null.
		String res = "";
		Credential cred = this.getCredential(realm);
		if (cred != null) {
			res = cred.domain;
		}
		return res;
	}

	/*
	 * Method called to fetch username for previously stored data or an empty
	 * string if none found.
	 * 
	 * Handles call from authorization dialog.
	 * 
	 * @param realm The realm passed in as parameter to the dialog.
	 */
	@Override
	public String getUsername(String realm) {
		String res = "";
		Credential cred = this.getCredential(realm);
		if (cred != null) {
			res = cred.username;
		}
		return res;
	}

	/**
	 * The backend authorization credentials is saved encrypted 
	 * and persistently on the phones disk. The saved information is just basic
	 * http authorization credentials like @username and @password with a 
	 *   @domain.
	 */
	public class Credential {
		public String domain;
		public String password;
		public String username;

		/*
		 * Read a length-prefixed UTF-8 string from @dataInputStream and append
		 * it to @data
		 */

		private void fromBytes2String(DataInputStream dataInputStream,
				StringBuilder data) throws IOException {
			// Each field is a signed 16-bit big-endian byte count followed by that many bytes,
			// decoded as UTF-8.
			short length = dataInputStream.readShort();
			byte[] b = new byte[length];
			// A short read throws, so a truncated record stops at this field.
			if (dataInputStream.read(b) < length) {
				throw new IOException("Unexpected end of buffer");
			}
			data.append(new String(b, "UTF-8"));
		}

		/*
		 * Read credentials in byte array @bdata into this object.
		 */
		public void readCredentials(byte[] bdata) {
			// Reads domain, username and password in that order. On error, fields already read
			// stay set and the rest keep their previous values.
			ByteArrayInputStream bais = new ByteArrayInputStream(bdata);
			DataInputStream dataInputStream = new DataInputStream(bais);
			StringBuilder data;
			try {
				data = new StringBuilder();
				this.fromBytes2String(dataInputStream, data);
				this.domain = data.toString();
				data = new StringBuilder();
				this.fromBytes2String(dataInputStream, data);
				this.username = data.toString();
				data = new StringBuilder();
				this.fromBytes2String(dataInputStream, data);
				this.password = data.toString();
			} catch (IOException ioe) {
				Log.e(BackendAuthHandler.TAG, "Could not read credentials", ioe);
			}
		}

		/*
		 * Get credentials as a byte array.
		 */
		public byte[] getCredentials() {
			// Writes the layout readCredentials expects: for each field, a 16-bit length and then
			// the bytes. For example, domain "ab" becomes 00 02 61 62.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(baos);
			byte[] result = null;
			try {
				dataOutputStream.writeShort(this.domain.getBytes().length);
				dataOutputStream.write(this.domain.getBytes());
				dataOutputStream.writeShort(this.username.getBytes().length);
				dataOutputStream.write(this.username.getBytes());
				dataOutputStream.writeShort(this.password.getBytes().length);
				dataOutputStream.write(this.password.getBytes());
				result = baos.toByteArray();
			} catch (IOException e) { // If writing credentials to output stream
										// failed
				Log.e(BackendAuthHandler.TAG,
						"Could not create or write credentials", e);
			}
			// null if writing failed.
			return result;
		}
	}
}
