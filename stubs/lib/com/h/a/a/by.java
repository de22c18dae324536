// Stand-in for AVLoadingIndicatorView's 'triangleskewspin' indicator (obfuscated name by).
package com.h.a.a;

public class by extends com.h.a.d {
}
