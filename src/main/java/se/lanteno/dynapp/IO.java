/*
 * Stream helpers: copy one stream into another until end of input, read a whole stream into bytes
 * or a UTF-8 string, close without raising IOException, and turn any throwable into an
 * IOException.
 */
package se.lanteno.dynapp;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IO {

	/**
	 * Neither stream is closed or flushed here; the caller owns both.
	 */
	public static void copy(InputStream is, OutputStream os) throws IOException {
		byte[] buf = new byte[2 << 13]; // 16k
		while (true) {
			int read = is.read(buf, 0, buf.length);
			if (read == -1) break;
			os.write(buf, 0, read);
		}
	}

	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) closeable.close();
		} catch (IOException e) {
			// Ignore
		}
	}

	public static byte[] toByteArray(InputStream is) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] buf = new byte[2 << 13]; // 16k
		while (true) {
			int read = is.read(buf, 0, buf.length);
			if (read == -1) break;
			o.write(buf, 0, read);
		}
		return o.toByteArray();
	}

	public static String toString(InputStream is) throws IOException {
		return new String(toByteArray(is), "UTF-8");
	}

	/**
	 * An IOException is returned as is; anything else is wrapped in a new IOException carrying e's
	 * message and e's own cause.
	 */
	public static IOException newIOException(Throwable e) {
		IOException ex;
		if (e instanceof IOException) ex = (IOException) e;
		else {
			ex = new IOException(e.getMessage());
			ex.initCause(e.getCause());
		}
		return ex;
	}
}
