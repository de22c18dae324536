// Stand-in for AVLoadingIndicatorView's 'pacman' indicator (obfuscated name bo).
package com.h.a.a;

public class bo extends com.h.a.d {
}
