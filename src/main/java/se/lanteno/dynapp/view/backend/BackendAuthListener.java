package se.lanteno.dynapp.view.backend;

/**
 * Receives the credentials entered in the authorization dialog and pre-fills it per realm.
 */
public interface BackendAuthListener {

	/**
	 * All arguments are null when the dialog was cancelled.
	 */
	void sendingCredential(String domain, String username, String password, String realm);

	String getDomain(String realm);

	String getUsername(String realm);
}
