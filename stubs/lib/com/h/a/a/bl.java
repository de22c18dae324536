// Stand-in for AVLoadingIndicatorView's 'linescalepulseoutrapid' indicator (obfuscated name bl).
package com.h.a.a;

public class bl extends com.h.a.d {
}
