// Stand-in for Dexter's PermissionDeniedResponse (obfuscated name a_2).
package com.karumi.dexter.a;

public final class a_2 {
}
