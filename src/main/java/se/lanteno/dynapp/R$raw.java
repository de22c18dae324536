/*
 * Holds one raw-resource ID, which Resources.openRawResource opens as a stream.
 */
package se.lanteno.dynapp;

public final class R$raw {
    public static final int java_script_bridge = 2131165184;
}
