/*
 * Fills a bf view with a SpinnerViewAdapter built from the binding's config and a value resolved
 * from content, then selects the adapter's start index. It returns null.
 */
package se.lanteno.dynapp.binder;

import android.content.Context;
import android.support.v7.widget.bf;
import android.view.View;

import org.json.JSONObject;

import se.lanteno.dynapp.Binding;
import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.cell.dynamic.collection.SpinnerViewAdapter;
import se.lanteno.dynapp.content.Content;

class SpinnerViewBinder implements ViewBinder {
    @Override
    public String bind(Context context, ContentBinder binder, View view, Binding binding, Content content) {
        // Any other view type fails fast with a RuntimeException.
        if(!(view instanceof bf)) {
            throw new RuntimeException("Trying to bind using " + getClass().getSimpleName() + " on " +
                    view);
        }

        JSONObject source = binding.getSource();
        if(source != null) {
            final JSONObject spinnerConfig = source.optJSONObject("config");
            // An inline config object is passed as its JSON string; otherwise the plain string is
            // used, or an empty one when it is missing.
            final String config = spinnerConfig != null ? spinnerConfig.toString() : source.optString("config");
            final bf spinner = (bf) view;
            SpinnerViewAdapter spinnerAdapter = new SpinnerViewAdapter(context, config, ValueResolver.getValue(context, source, content));
            spinner.setAdapter(spinnerAdapter);
            int selection = spinnerAdapter.getOnStartIndex(context, content);
            // An index of -1 leaves the current selection untouched.
            if(selection != -1) {
                spinner.setSelection(selection);
            }
        }

        return null;
    }
}
