// Stand-in for AVLoadingIndicatorView's 'ballcliprotate' indicator (obfuscated name d).
package com.h.a.a;

public class d extends com.h.a.d {
}
