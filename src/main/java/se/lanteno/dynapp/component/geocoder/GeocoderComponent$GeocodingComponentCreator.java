/*
 * Registers the geocoder component under the name "geocoder" and returns a new GeocoderComponent
 * bound to the given context on every create call.
 */
package se.lanteno.dynapp.component.geocoder;

import android.content.Context;

import se.lanteno.dynapp.component.Component;
import se.lanteno.dynapp.component.Creator;

public class GeocoderComponent$GeocodingComponentCreator implements Creator {


    @Override
    public String name() {
        return "geocoder";
    }

    @Override
    public Component create(Context context) {
        return new GeocoderComponent(context);
    }

}
