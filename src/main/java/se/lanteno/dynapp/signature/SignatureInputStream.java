package se.lanteno.dynapp.signature;

import android.content.Context;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

/**
 * Passes the data on while feeding every byte read to a verifier. At end of stream the signature
 * is checked, and a mismatch throws {@link SignatureVerificationException} instead of returning -1.
 * Skipped bytes are read too, and mark/reset is not supported, so no byte escapes the check.
 */
public class SignatureInputStream extends FilterInputStream {

	private final SignatureVerifier verifier;

	public SignatureInputStream(Context context, InputStream data, Signature signature) throws IOException {
		super(data);
		try {
			verifier = new SignatureVerifier(context, signature);
		} catch (GeneralSecurityException e) {
			throw new SignatureVerificationException(e);
		}
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		if (b == -1) {
			verifier.verify();
		} else {
			verifier.update((byte) b);
		}
		return b;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		int read = super.read(buffer, offset, length);
		if (read == -1) {
			verifier.verify();
		} else {
			verifier.update(buffer, offset, read);
		}
		return read;
	}

	@Override
	public long skip(long n) throws IOException {
		byte[] buffer = new byte[(int) Math.min(n, 8192)];
		long skipped = 0;
		while (skipped < n) {
			int read = read(buffer, 0, (int) Math.min(buffer.length, n - skipped));
			if (read == -1) {
				break;
			}
			skipped += read;
		}
		return skipped;
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	@Override
	public synchronized void mark(int readlimit) {
	}

	@Override
	public synchronized void reset() throws IOException {
		throw new IOException("mark/reset not supported");
	}
}
