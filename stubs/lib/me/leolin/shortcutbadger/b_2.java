// Stand-in for ShortcutBadger's ShortcutBadgeException (obfuscated name b_2), a checked exception.
package me.leolin.shortcutbadger;

public class b_2 extends Exception {
}
