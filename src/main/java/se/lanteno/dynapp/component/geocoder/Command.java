/*
 * Maps a path segment to a command, ignoring case, so "Lookup" gives LOOKUP; null or unrecognised
 * text yields UNKNOWN instead of throwing.
 */
package se.lanteno.dynapp.component.geocoder;

public enum Command {

    LOOKUP,
    UNKNOWN;

    public static Command parse(String s) {
        if (s == null) {
            return UNKNOWN;
        } else {
            try {
                return valueOf(s.toUpperCase());
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }
    }

}
