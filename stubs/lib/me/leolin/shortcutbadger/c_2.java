// Stand-in for ShortcutBadger (obfuscated name c_2): keeps the badge count in the app's preferences.
package me.leolin.shortcutbadger;

import android.content.Context;

public final class c_2 {
    /** applyCountOrThrow(context, count) */
    public static void a(Context context, int count) throws b_2 {
        context.getSharedPreferences("shortcutbadger", Context.MODE_PRIVATE).edit().putInt("count", count).apply();
    }

    /** The badge count last applied. */
    public static int count(Context context) {
        return context.getSharedPreferences("shortcutbadger", Context.MODE_PRIVATE).getInt("count", 0);
    }
}
