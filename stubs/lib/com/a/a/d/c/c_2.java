// Stand-in for the image loader's GenericLoaderFactory (obfuscated name c_2); carries nothing here.
package com.a.a.d.c;

public class c_2 {
}
