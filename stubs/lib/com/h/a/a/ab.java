// Stand-in for AVLoadingIndicatorView's 'ballscale' indicator (obfuscated name ab).
package com.h.a.a;

public class ab extends com.h.a.d {
}
