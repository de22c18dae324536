/*
 * Applies a binding's source to a CollectionViewGroup. The view gets a resolved content value when
 * the source has a "type", the binder's origin affinity, and a config that is either a plain
 * string or a nested JSON object resolved against the content. bind always returns null.
 */
package se.lanteno.dynapp.binder;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

import se.lanteno.dynapp.Binding;
import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.cell.dynamic.collection.CollectionViewGroup;
import se.lanteno.dynapp.content.Content;

public class CollectionViewBinder implements ViewBinder {

    @Override
    public String bind(Context context, ContentBinder binder, View view, Binding binding, Content content) {
        // The cast is unchecked, so binding any other view class throws ClassCastException.
        CollectionViewGroup collection = (CollectionViewGroup) view;
        JSONObject source = binding.getSource();

        if(source != null) {
            // Content is resolved and set only when the source carries a "type" entry; otherwise
            // the collection keeps its current content.
            if(source.has("type")) {
                String value = ValueResolver.getValue(context, source, content);
                collection.setContent(value);
            }

            collection.setOriginAffinity(binder.getOriginAffinity());

            // optJSONObject returns null when "config" is absent or is a string. optString then
            // gives that string, or "" when it is absent. A nested object is serialised to JSON
            // text and resolved against the content before it is set.
            JSONObject config = source.optJSONObject("config");
            if(config == null) {
                collection.setConfig(source.optString("config"));
            }
            else {
                String value = ValueResolver.getValue(context, config.toString(), content);
                collection.setConfig(value);
            }
        }
        return null;
    }
}
