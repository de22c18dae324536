/*
 * Parses a resolved "longitude,latitude" string and passes both numbers to a PositionView. The raw
 * string is returned even when parsing fails.
 */
package se.lanteno.dynapp.binder;

import android.content.Context;
import android.util.Log;
import android.view.View;

import se.lanteno.dynapp.Binding;
import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.cell.dynamic.PositionView;
import se.lanteno.dynapp.content.Content;

public class PositionViewBinder implements ViewBinder {
    private static final String TAG = PositionViewBinder.class.getSimpleName();

    @Override
    public String bind(Context context, ContentBinder binder, View view, Binding binding,
            Content content) {
        String value = ValueResolver.getValue(context, binding.getSource(), content);
        if(value != null) {
            // Splits at the first comma, so "18.07,59.33" gives longitude 18.07 and latitude
            // 59.33.
            int indexOfSeparator = value.indexOf(",");
            try {
                double longitude =
                        Double.parseDouble(value.substring(0, indexOfSeparator));
                double latitude =
                        Double.parseDouble(value.substring(indexOfSeparator+1, value.length()));
                ((PositionView) view).setPosition(longitude, latitude);
            } catch(NumberFormatException | StringIndexOutOfBoundsException e) {
                // With no comma, indexOf returns -1 and substring throws; that failure and
                // unparsable numbers are only logged, and setPosition is not called.
                Log.e(TAG, "Could not bind position to view", e);
            }
        }
        return value;
    }
}
