/*
 * Asks the package manager whether any installed activity accepts an intent built from a fixed
 * action and sample URI; each public check passes one such pair to canResolve.
 */
package se.lanteno.dynapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Tells whether the device has an app for the intents the action handlers start.
 */
public final class Availability {

    private Availability() {
    }

    public static boolean canMakePhoneCall(Context context) {
        return canResolve(context, Intent.ACTION_DIAL, "tel:");
    }

    public static boolean canSendSMS(Context context) {
        return canResolve(context, Intent.ACTION_VIEW, "sms:");
    }

    public static boolean canSendEmail(Context context) {
        return canResolve(context, Intent.ACTION_SENDTO, "mailto:");
    }

    public static boolean canOpenWeb(Context context) {
        return canResolve(context, Intent.ACTION_VIEW, "http://");
    }

    public static boolean canProvideDirections(Context context) {
        // Directions are checked with an http maps address, so any app that views that web address
        // counts, including a browser.
        return canResolve(context, Intent.ACTION_VIEW, "http://maps.google.com/maps?daddr=");
    }

    /**
     * True when at least one activity is listed for the intent; an empty list means none can take
     * it.
     */
    private static boolean canResolve(Context context, String action, String uri) {
        return !context.getPackageManager().queryIntentActivities(new Intent(action, Uri.parse(uri)), 0).isEmpty();
    }
}
