// Stand-in for AVLoadingIndicatorView's default indicator (obfuscated name s).
package com.h.a.a;

public class s extends com.h.a.d {
}
