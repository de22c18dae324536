// Stand-in for AVLoadingIndicatorView's 'semicirclespin' indicator (obfuscated name bt).
package com.h.a.a;

public class bt extends com.h.a.d {
}
