package se.lanteno.dynapp;

import java.util.Locale;

/**
 * The "type" of an item badge: NONE shows nothing, TEXT the value, COUNT a number above zero,
 * UNREAD a marker while the item the value names is unread, UNREADCOUNT the number of unread
 * items of the list the value names.
 */
public enum BadgeType {
    NONE,
    TEXT,
    COUNT,
    UNREAD,
    UNREADCOUNT;

    /**
     * @return the type of the name in any case; NONE for an empty or unknown name
     */
    public static BadgeType resolve(String name) {
        if (name != null) {
            try {
                return valueOf(name.trim().toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                // unknown type, no badge
            }
        }
        return NONE;
    }
}
