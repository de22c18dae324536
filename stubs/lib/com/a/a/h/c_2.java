// Stand-in for the image loader's Request (obfuscated name c_2).
package com.a.a.h;

public interface c_2 {
    /** clear: cancels the load and drops its result. */
    void d();
}
