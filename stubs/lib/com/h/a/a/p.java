// Stand-in for AVLoadingIndicatorView's 'ballgridpulse' indicator (obfuscated name p).
package com.h.a.a;

public class p extends com.h.a.d {
}
