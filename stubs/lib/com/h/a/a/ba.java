// Stand-in for AVLoadingIndicatorView's 'cubetransition' indicator (obfuscated name ba).
package com.h.a.a;

public class ba extends com.h.a.d {
}
