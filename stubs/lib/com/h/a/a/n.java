// Stand-in for AVLoadingIndicatorView's 'ballgridbeat' indicator (obfuscated name n).
package com.h.a.a;

public class n extends com.h.a.d {
}
