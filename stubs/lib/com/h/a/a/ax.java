// Stand-in for AVLoadingIndicatorView's 'ballzigzag' indicator (obfuscated name ax).
package com.h.a.a;

public class ax extends com.h.a.d {
}
