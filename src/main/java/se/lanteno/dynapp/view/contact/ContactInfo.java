/*
 * Holds one resolved contact value together with its kind. It maps the kind to a localized label
 * for display, and to the action name used when the user taps that row.
 */
package se.lanteno.dynapp.view.contact;

import android.content.Context;

import se.lanteno.dynapp.R;

/**
 * Contact info holds the data that you can resolve from a contact; e.g. the actual values.
 */
public class ContactInfo {

    public static enum Type {
        PHONE,
        MOBILE,
        WEB,
        EMAIL,
        ADDRESS,
        /**
         * CUSTOM has no label in getTypeDescription and no action in getAction.
         */
        CUSTOM
    };

    private String value;

    private Type type;

    public ContactInfo(String value, Type type) {
        this.value = value;
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public Type getType() {
        return type;
    }

    public String getTypeDescription(final Context ctx) {
        String result = "";
        // The label comes from string resources, so it follows the device locale. CUSTOM falls to
        // the default and yields an empty string.
        switch (type) {
            case PHONE:
                result = ctx.getString(R.string.phone);
                break;
            case MOBILE:
                result = ctx.getString(R.string.mobile);
                break;
            case EMAIL:
                result = ctx.getString(R.string.email);
                break;
            case WEB:
                result = ctx.getString(R.string.web);
                break;
            case ADDRESS:
                result = ctx.getString(R.string.address);
                break;
            default:
                result = "";
                break;
        }
        return result;
    }

    public String getAction() {
        String action = null;
        switch (getType()) {
            // PHONE and MOBILE both dial, so they share the "phone" action. ADDRESS maps to
            // "directions" rather than to its own name.
            case PHONE: case MOBILE:
                action = "phone";
                break;
            case WEB:
                action = "web";
                break;
            case EMAIL:
                action = "email";
                break;
            case ADDRESS:
                action = "directions";
                break;
        }
        // Null for CUSTOM, since no case sets it.
        return action;
    }
}
