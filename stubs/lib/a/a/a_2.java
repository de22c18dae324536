// Stand-in for a Base64 codec (obfuscated name a.a.a_2), over java.util.Base64.
package a.a;

import java.io.IOException;
import java.util.Base64;

public class a_2 {

    /** Decodes Base64 text; line breaks are skipped. */
    public static byte[] a(String base64) throws IOException {
        try {
            return Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

    /** Encodes without line breaks. */
    public static String a(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
