// Stand-in for AVLoadingIndicatorView's 'ballscaleripplemultiple' indicator (obfuscated name ak).
package com.h.a.a;

public class ak extends com.h.a.d {
}
