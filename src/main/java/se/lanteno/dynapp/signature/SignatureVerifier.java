/*
 * Checks SHA1withRSA signatures against one certificate read from the app's assets, loaded once
 * into a static field and shared by every instance. The constructor taking a Signature enables
 * streaming mode: feed data with update, then call verify(). The context-only constructor leaves
 * the streaming engine null, so only the one-shot verify(buffer, signature) is usable, and the
 * streaming methods throw IllegalStateException.
 */
package se.lanteno.dynapp.signature;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SignatureVerifier {

	private static X509Certificate server = null;

	/**
	 * True after a successful verify() with no update since; java.security.Signature resets after
	 * verify, so a second real check would test an empty message and fail.
	 */
	private boolean hasVerified;
	private final java.security.Signature verifier;
	private final Signature signature;

	public SignatureVerifier(Context context) throws IOException, NoSuchProviderException, CertificateException {
		hasVerified = false;
		loadServerCert(context);
		signature = null;
		verifier = null;
	}

	public SignatureVerifier(Context context, Signature signature) throws IOException,
			InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
			CertificateException {

		loadServerCert(context);
		this.signature = signature;
		hasVerified = false;
		verifier = java.security.Signature.getInstance("SHA1withRSA");
		verifier.initVerify(server);
	}

	public void update(byte[] buffer, int bufferOffset, int bufferLength)
			throws SignatureVerificationException {
		if (verifier == null)
			throw new IllegalStateException(
					"Streaming mode not available without signature in constructor.");
		try {
			verifier.update(buffer, bufferOffset, bufferLength);
			// New data invalidates any earlier successful check.
			hasVerified = false;
		} catch (SignatureException e) {
			throw new SignatureVerificationException(e);
		}
	}

	public void update(byte singleByte) throws SignatureVerificationException {
		if (verifier == null)
			throw new IllegalStateException(
					"Streaming mode not available without signature in constructor.");
		try {
			verifier.update(singleByte);
			hasVerified = false;
		} catch (SignatureException e) {
			throw new SignatureVerificationException(e);
		}
	}

	public void verify() throws SignatureVerificationException {
		if (verifier == null)
			throw new IllegalStateException(
					"Streaming mode not available without signature in constructor.");
		try {
			if (!hasVerified) {
				if (!verifier.verify(signature.signature)) {
					throw new SignatureVerificationException("Failed to verify signature");
				}
			}
			hasVerified = true;
		} catch (SignatureException e) {
			throw new SignatureVerificationException(e);
		}
	}

	/**
	 * Uses the "BC" provider; the null check means the asset is read once per process, and the
	 * stream is closed even if parsing fails.
	 */
	private static void loadServerCert(Context context) throws IOException, NoSuchProviderException,
			CertificateException {
		if (server == null) {
			CertificateFactory cf = CertificateFactory.getInstance("X.509", "BC");
			InputStream in = context.getAssets().open("content-signer-certificate.pem");
			try {
				server = (X509Certificate) cf.generateCertificate(in);
			} finally {
				in.close();
			}
		}
	}

	/**
	 * Builds a fresh engine per call, so it keeps no state and ignores this instance's signature;
	 * any failure, including a mismatch, surfaces as SignatureVerificationException wrapping the
	 * cause.
	 */
	public void verify(byte[] buffer, Signature signature) throws SignatureVerificationException {
		try {
			java.security.Signature verifier = java.security.Signature.getInstance("SHA1withRSA");
			verifier.initVerify(server);
			verifier.update(buffer);
			if (!verifier.verify(signature.signature)) {
				throw new GeneralSecurityException("Failed to verify signature");
			}
		} catch (Exception e) {
			throw new SignatureVerificationException(e);
		}
	}
}
