// Stand-in for the support library's NotificationCompat.Builder (obfuscated name cp), over Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class cp {
    private final Notification.Builder builder;

    public cp(Context context) {
        builder = new Notification.Builder(context);
    }

    /** setSmallIcon */
    public cp a(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    /** setContentTitle */
    public cp a(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    /** setContentText */
    public cp b(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    /** setTicker */
    public cp c(CharSequence ticker) {
        builder.setTicker(ticker);
        return this;
    }

    /** setOngoing */
    public cp a(boolean ongoing) {
        builder.setOngoing(ongoing);
        return this;
    }

    /** setAutoCancel */
    public cp b(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    /** setStyle */
    public cp a(co style) {
        // A null style throws NullPointerException here, because the stub reads its field
        // directly; the support library's NotificationCompat.Builder accepts null and leaves the
        // notification without a style.
        builder.setStyle(style.style);
        return this;
    }

    /** setLights */
    public cp a(int argb, int onMs, int offMs) {
        builder.setLights(argb, onMs, offMs);
        return this;
    }

    /** setSound */
    public cp a(Uri sound) {
        builder.setSound(sound);
        return this;
    }

    /** setVibrate */
    public cp a(long[] pattern) {
        builder.setVibrate(pattern);
        return this;
    }

    /** setContentIntent */
    public cp a(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    /** setProgress */
    public cp a(int max, int progress, boolean indeterminate) {
        builder.setProgress(max, progress, indeterminate);
        return this;
    }

    /** build */
    public Notification a() {
        return builder.build();
    }
}
