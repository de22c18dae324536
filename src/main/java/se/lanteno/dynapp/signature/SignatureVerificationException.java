/*
 * IOException for signature failures; the wrapping constructor copies the cause's message and also
 * attaches the cause for stack traces.
 */
package se.lanteno.dynapp.signature;

import java.io.IOException;

public class SignatureVerificationException extends IOException {

	public SignatureVerificationException(String string) {
		super(string);
	}

	public SignatureVerificationException(Exception e) {
		super(e.getMessage());
		initCause(e);
	}
}
