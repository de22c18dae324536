// Stand-in for Dexter's PermissionGrantedResponse (obfuscated name b_2).
package com.karumi.dexter.a;

public final class b_2 {
}
