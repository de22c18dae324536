// Stand-in for AVLoadingIndicatorView's 'linescalepulseout' indicator (obfuscated name bj).
package com.h.a.a;

public class bj extends com.h.a.d {
}
