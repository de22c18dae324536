// Stand-in for the image loader's Priority (obfuscated name g_2).
package com.a.a;

public enum g_2 {
    NORMAL
}
