// Stand-in for AVLoadingIndicatorView's 'ballcliprotatemultiple' indicator (obfuscated name g).
package com.h.a.a;

public class g extends com.h.a.d {
}
