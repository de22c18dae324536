// Stand-in for the support library's ContextCompat (obfuscated name a_2).
package android.support.v4.content;

import android.content.Context;

public class a_2 {

    /** getColor */
    public static int c(Context context, int id) {
        return context.getColor(id);
    }
}
