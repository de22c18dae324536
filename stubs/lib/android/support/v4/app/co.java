// Stand-in for the support library's NotificationCompat.BigTextStyle (obfuscated name co), over Notification.BigTextStyle.
package android.support.v4.app;

import android.app.Notification;

public class co {
    final Notification.BigTextStyle style = new Notification.BigTextStyle();

    /** bigText */
    public co a(CharSequence text) {
        style.bigText(text);
        return this;
    }
}
