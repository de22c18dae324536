// Stand-in for a Base64 codec (obfuscated name com.d.a.a.c.a.a_2), over java.util.Base64.
package com.d.a.a.c.a;

import java.util.Base64;

public class a_2 {

    /** Encodes without line breaks (the result goes into HTTP headers). */
    public static String b(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /** Decodes the ASCII bytes of Base64 text; line breaks are skipped. */
    public static byte[] a(byte[] base64) {
        return Base64.getMimeDecoder().decode(base64);
    }
}
