// Stand-in for Dexter's PermissionRequest (obfuscated name c_2).
package com.karumi.dexter.a;

public final class c_2 {
}
