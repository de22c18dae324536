// Stand-in for AVLoadingIndicatorView's 'linescaleparty' indicator (obfuscated name bh).
package com.h.a.a;

public class bh extends com.h.a.d {
}
