// Stand-in for AVLoadingIndicatorView's 'balltrianglepath' indicator (obfuscated name ar).
package com.h.a.a;

public class ar extends com.h.a.d {
}
