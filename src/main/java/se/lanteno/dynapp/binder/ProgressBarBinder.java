/*
 * Sets a ProgressBar's progress from a resolved numeric value. The maximum is resolved from the
 * binding's "max" keypath, or is 100 when that resolves to null. The raw resolved string is
 * returned.
 */
package se.lanteno.dynapp.binder;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import se.lanteno.dynapp.Binding;
import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.content.Content;

public class ProgressBarBinder implements ViewBinder {
    private static final String TAG = ProgressBarBinder.class.getSimpleName();

    @Override
    public String bind(Context context, ContentBinder binder, View view,
            Binding binding, Content content) {
        ProgressBar progressBar = (ProgressBar) view;
        String value = null;
        try {
            value = ValueResolver.getValue(context, binding.getSource(), content);
            if(value != null) {
                double doubleValue = Double.parseDouble(value);
                String max = binding.getSource().optString("max");
                if(max != null) {
                    String maxValue = ValueResolver.getValue(context, max, content);
                    if(maxValue != null) {
                        // The max must be an integer string; a decimal such as "2.5" throws and is
                        // only logged, leaving the bar unchanged.
                        int maxInt = Integer.parseInt(maxValue);
                        // Maxima below 100 are scaled by 1000 so fractional progress survives the
                        // int cast: value 0.5 of max 1 becomes 500 of 1000, where it would
                        // otherwise truncate to 0 of 1.
                        if(maxInt < 100) {
                            doubleValue = doubleValue * 1000.0;
                            maxInt = maxInt * 1000;
                        }
                        progressBar.setMax(maxInt);
                        progressBar.setProgress((int) doubleValue);
                    } else {
                        progressBar.setMax(100);
                        progressBar.setProgress((int) doubleValue);
                    }
                } else {
                    progressBar.setMax(100);
                    progressBar.setProgress((int) doubleValue);
                }
            }
        } catch(NumberFormatException e) {
            // Any parse failure is logged, and whatever value was resolved is still returned.
            Log.e(TAG, "Failed to bind " + binding.getSource() + " to " + binding.getView());
        }
        return value;
    }
}
