// Stand-in for AVLoadingIndicatorView's 'linespinfadeloader' indicator (obfuscated name bn).
package com.h.a.a;

public class bn extends com.h.a.d {
}
