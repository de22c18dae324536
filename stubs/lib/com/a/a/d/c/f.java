// Stand-in for the image loader's Headers (obfuscated name f).
package com.a.a.d.c;

import java.util.Map;

public interface f {
    Map<String, String> getHeaders();
}
