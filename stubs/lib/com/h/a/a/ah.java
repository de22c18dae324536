// Stand-in for AVLoadingIndicatorView's 'ballscaleripple' indicator (obfuscated name ah).
package com.h.a.a;

public class ah extends com.h.a.d {
}
