// Stand-in for AVLoadingIndicatorView's 'ballcliprotatepulse' indicator (obfuscated name j).
package com.h.a.a;

public class j extends com.h.a.d {
}
