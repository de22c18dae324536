// Stand-in for AVLoadingIndicatorView's 'ballpulsesync' indicator (obfuscated name w).
package com.h.a.a;

public class w extends com.h.a.d {
}
