/*
 * Adds nothing to ViewAttributes; it passes the context and cell configuration straight to the
 * base constructor.
 */
package se.lanteno.dynapp.cell.dynamic.collection;

import android.content.Context;

import org.json.JSONObject;

import se.lanteno.dynapp.cell.dynamic.ViewAttributes;

public class SpinnerViewAttributes extends ViewAttributes {

    public SpinnerViewAttributes(Context context, JSONObject cellConfiguration) {
        super(context, cellConfiguration);
    }
}
