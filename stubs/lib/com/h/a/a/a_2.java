// Stand-in for AVLoadingIndicatorView's 'ballbeat' indicator (obfuscated name a_2).
package com.h.a.a;

public class a_2 extends com.h.a.d {
}
