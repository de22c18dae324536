// Stand-in for AVLoadingIndicatorView's 'squarespin' indicator (obfuscated name bv).
package com.h.a.a;

public class bv extends com.h.a.d {
}
