// Stand-in for AVLoadingIndicatorView's 'ballscalemultiple' indicator (obfuscated name ae).
package com.h.a.a;

public class ae extends com.h.a.d {
}
