package se.lanteno.dynapp.sync;

/**
 * Class to represent the state when the repository has not been modified.
 *
 */
public class ManifestNotModifiedException extends Exception {
	/**
	 * Carries no data; the type alone signals the unmodified state.
	 */
	public ManifestNotModifiedException() {
		super();
	}

	public ManifestNotModifiedException(String s) {
		super(s);
	}

}
