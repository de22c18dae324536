// Stand-in for zxing's Result (obfuscated name m).
package com.google.a;

public final class m {
    private final String text;

    public m(String text) {
        this.text = text;
    }

    /** getText() */
    public String a() {
        return text;
    }
}
