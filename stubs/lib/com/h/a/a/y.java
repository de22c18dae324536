// Stand-in for AVLoadingIndicatorView's 'ballrotate' indicator (obfuscated name y).
package com.h.a.a;

public class y extends com.h.a.d {
}
