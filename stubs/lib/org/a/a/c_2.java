// Stand-in for jsonassert's JSONCompareMode (obfuscated name c_2); constants named as the real ones.
package org.a.a;

public enum c_2 {
    NON_EXTENSIBLE
}
