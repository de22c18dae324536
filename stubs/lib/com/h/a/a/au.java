// Stand-in for AVLoadingIndicatorView's 'ballzigzagdeflect' indicator (obfuscated name au).
package com.h.a.a;

public class au extends com.h.a.d {
}
