// Stand-in for AVLoadingIndicatorView's 'linescale' indicator (obfuscated name bf).
package com.h.a.a;

public class bf extends com.h.a.d {
}
