// Stand-in for AVLoadingIndicatorView's 'ballpulserise' indicator (obfuscated name u).
package com.h.a.a;

public class u extends com.h.a.d {
}
