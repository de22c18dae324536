// Stand-in for AVLoadingIndicatorView's 'ballspinfadeloader' indicator (obfuscated name an).
package com.h.a.a;

public class an extends com.h.a.d {
}
